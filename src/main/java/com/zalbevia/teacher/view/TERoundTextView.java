/*
 * Draws a text view over a filled rounded rectangle and outlines it with a rounded border, all in
 * one onDraw pass. Sizes and colours come from XML attributes read in the constructor, and each
 * defaults to zero, so with none set nothing extra shows. The four setters change the same fields
 * and call invalidate so that the next onDraw uses the new values.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalbevia.student.R;

public class TERoundTextView extends AppCompatTextView {

    public static final float DEFAULT_STROKE_WIDTH = 0;
    public static final float DEFAULT_CORNER_RADIUS = 0;

    private RectF mRectF;

    private Paint mPaint = new Paint();

    private int strokeWidth;
    private int solidColor;
    private int strokeColor;
    private int cornerRadius;

    public TERoundTextView(Context context) {
        this(context, null);
    }

    public TERoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TERoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Both defaults are 0 dp, so these start as 0 pixels and only serve as fallbacks for the
        // attribute reads below.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH,dm);
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  DEFAULT_CORNER_RADIUS, dm);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TERoundTextView);
        strokeWidth = a.getDimensionPixelSize(R.styleable.TERoundTextView_stroke_width,strokeWidth);
        cornerRadius = a.getDimensionPixelSize(R.styleable.TERoundTextView_corner_radius,cornerRadius);
        // A missing colour attribute gives 0, a fully transparent colour, so that layer draws
        // invisibly.
        strokeColor = a.getColor(R.styleable.TERoundTextView_stroke_color,0);
        solidColor = a.getColor(R.styleable.TERoundTextView_solid_color,0);

        a.recycle();

        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Sets anti-aliasing and bitmap filtering on everything drawn through this canvas,
        // including the text drawn by super.onDraw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
        mPaint.setAntiAlias(true);
        // The rectangle is inset by half the stroke width because a stroke is centred on its path;
        // with strokeWidth 4 the edges sit at 2 and at width minus 2, so the border spans 0 to 4
        // and stays inside the view.
        mRectF.left = mRectF.top = strokeWidth*0.5f;
        mRectF.right = getWidth() - strokeWidth*0.5f;
        mRectF.bottom = getHeight() - strokeWidth*0.5f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(solidColor);
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);

        // Text is drawn after the fill and before the border, so it sits over the background but
        // under the outline.
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(strokeColor);
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);

    }

    public void setSolidColor(int solidColor){
        this.solidColor = solidColor;
        invalidate();
    }

    public void setBorderColor(int strokeColor){
        this.strokeColor = strokeColor;
        invalidate();
    }

    /**
     * Values passed to the setters are used as raw pixels, unlike the XML attributes, which are
     * converted from their units.
     */
    public void setCornerRadius(int cornerRadius){
        this.cornerRadius = cornerRadius;
        invalidate();
    }
    public void setStrokeWidth(int strokeWidth){
        this.strokeWidth = strokeWidth;
        invalidate();
    }

}
