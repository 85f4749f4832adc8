/*
 * Draws a horizontal timeline bar. The whole view is filled with the background color, and each
 * Period is painted as a foreground block placed by its start and end within the
 * startTime..endTime window. The two time setters only store values and do not redraw.
 * setPeriodList triggers the redraw, so callers should set both times before passing the list.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Period;

import java.util.List;

/**
 * 在时间轴上按时间段绘制统计条
 */
public class LiveStatisticsView extends View {

    private Paint backgroundPaint, foregroundPaint;

    private long startTime;
    private long endTime;

    private List<Period> periodList;

    public LiveStatisticsView(Context context) {
        this(context, null);
    }

    public LiveStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.te_blue_h));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        foregroundPaint = new Paint();
        foregroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.te_green_a));
        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        // With no list, or a window of zero or less, only the background is drawn; this also
        // avoids dividing by zero.
        long duration = endTime - startTime;
        if (periodList != null && duration > 0) {
            // 每个时间段按其在总时长中的比例映射到横向位置
            for (int i = 0; i < periodList.size(); i++) {
                Period each = periodList.get(i);
                // A linear mapping: with a window of 0..1000 and a width of 500, a period from 200
                // to 600 covers x 100 to 300. Parts of a period outside the window fall past the
                // edges and are clipped by the canvas.
                float startX = (float) (each.startTime - startTime) * 1.0f / duration * width;
                float endX = (float) (each.endTime - startTime) * 1.0f / duration * width;
                canvas.drawRect(startX, 0, endX, height, foregroundPaint);
            }
        }

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPeriodList(List<Period> periodList) {
        this.periodList = periodList;
        // postInvalidate also works when the list is set from a background thread.
        postInvalidate();
    }
}
