/*
 * Draws a horizontal progress bar with 3dp rounded corners: a gray_b background across the whole
 * view and a yellow_c fill from the left edge. setPercent stores the fill fraction and invalidates
 * the view so onDraw repaints it.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.student.utils.DensityUtils;

public class PkHomeDialogProgressBar extends View {

    private float percent;

    private Paint fg_paint,bg_paint;

    public PkHomeDialogProgressBar(Context context) {
        this(context, null);
    }

    public PkHomeDialogProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkHomeDialogProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.percent = 0;
        fg_paint=new Paint();
        fg_paint.setColor(ContextCompat.getColor(getContext(),R.color.yellow_c));
        fg_paint.setAntiAlias(true);
        bg_paint=new Paint();
        bg_paint.setColor(ContextCompat.getColor(getContext(),R.color.gray_b));
        bg_paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(),getHeight()), DensityUtils.dip2px(getContext(),3), DensityUtils.dip2px(getContext(),3), Path.Direction.CW);
        // Clipping to the rounded rectangle before both fills rounds the corners of both plain
        // rectangles.
        canvas.clipPath(path);

        canvas.drawRect(new RectF(0,0,getWidth(),getHeight()),bg_paint);
        // percent is a fraction of the width, so a width of 200 with percent 0.25 fills 50 pixels;
        // the clip keeps values above 1 inside the view.
        canvas.drawRect(new RectF(0,0,getWidth()*percent,getHeight()),fg_paint);
    }

    /**
     * 设置进度
     * @param percent 进度百分比
     */
    public void setPercent(float percent){
        this.percent=percent;
        invalidate();
    }
}
