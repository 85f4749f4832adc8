/*
 * Draws a horizontal timeline bar. The full width is filled in one colour for the course span from
 * startTime to endTime, and each Period is painted over it in a second colour at its proportional
 * position. Set the start and end times before calling setPeriodList, because only that setter
 * schedules a redraw.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Period;

import java.util.List;

public class LiveStatisticsView extends View {

    private Paint backgroundPaint;
    private Paint foregroundPaint;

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
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue_q));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        foregroundPaint = new Paint();
        foregroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.green_a));
        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The background is always drawn, even when there are no periods or no valid span.
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        long courseLength = endTime - startTime;
        // A span of zero or less would divide by zero or invert the scale, so in that case only
        // the background shows.
        if (periodList == null || courseLength <= 0) {
            return;
        }
        for (int i = 0; i < periodList.size(); i++) {
            Period period = periodList.get(i);
            // Maps a time t to x = (t - startTime) / courseLength * width, with 1.0f forcing float
            // division. With start 0, end 1000 and width 500, a period from 200 to 400 covers x
            // 100 to 200.
            canvas.drawRect(
                    (period.startTime - startTime) * 1.0f / courseLength * width,
                    0,
                    (period.endTime - startTime) * 1.0f / courseLength * width,
                    height,
                    foregroundPaint);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPeriodList(List<Period> periods) {
        this.periodList = periods;
        // postInvalidate can be called from any thread and schedules onDraw.
        this.postInvalidate();
    }
}
