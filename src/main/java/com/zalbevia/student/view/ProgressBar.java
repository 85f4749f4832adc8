/*
 * Draws a horizontal bar as two rounded rectangles: a full-width background and a foreground whose
 * width is progress/max of the view's width. Values come from XML attributes or from defaults (max
 * 100, progress 0, and fixed gray and blue colors). Each setter stores its value and calls
 * invalidate, so onDraw repaints with it.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;

/**
 *   线条进度条  view
 */
public class ProgressBar extends View {

    private float max;
    private float progress;
    private int bgColor;
    private int progressColor;
    private Paint backgroundPaint;
    private Paint progressPaint;

    public ProgressBar(Context context) {
        this(context,null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs == null){
            max = 100;
            progress = 0;
            bgColor = ContextCompat.getColor(context,R.color.gray_f);
            progressColor = ContextCompat.getColor(context,R.color.blue_o);
        }else{
            // Indices 0 to 3 are positions in the ProgressBar styleable array. Any attribute
            // missing from the XML takes the same default as the no-attribute branch.
            TypedArray ta =context.obtainStyledAttributes(attrs,R.styleable.ProgressBar);
            max = ta.getFloat(1,100f);
            progress = ta.getFloat(2,0f);
            bgColor = ta.getColor(0,ContextCompat.getColor(context,R.color.gray_f));
            progressColor = ta.getColor(3,ContextCompat.getColor(context,R.color.blue_o));
            ta.recycle();
        }

        backgroundPaint=new Paint();
        backgroundPaint.setAntiAlias(true);
        progressPaint=new Paint();
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundPaint.setColor(bgColor);
        progressPaint.setColor(progressColor);
        canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()),getHeight()/2,getHeight()/2,backgroundPaint);
        // For example, progress 30 with max 100 on a 200 px wide view fills 60 px. The corner
        // radius is half the height using integer division, so a 15 px tall bar gets a radius of
        // 7. A max of 0 yields an infinite or NaN width.
        canvas.drawRoundRect(new RectF(0,0,progress/max*getWidth(),getHeight()),getHeight()/2,getHeight()/2,progressPaint);
    }

    /**
     * Nothing clamps max or progress, so a progress above max draws past the view's width.
     */
    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }
}
