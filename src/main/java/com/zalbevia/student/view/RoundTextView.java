/*
 * Draws a text view over a filled rounded rectangle with an optional rounded outline; the radius,
 * colors and stroke width come from XML attributes. The fill is painted before the text and the
 * outline after it, so the outline sits above the text.
 */
package com.zalbevia.student.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalbevia.student.R;

@SuppressLint("AppCompatCustomView")
public class RoundTextView extends AppCompatTextView {

    public static final float DEFAULT_STROKE_WIDTH = 0f;
    public static final float DEFAULT_CORNER_RADIUS = 0f;
    private Paint mPaint;
    private int cornerRadius;
    private int strokeColor;
    private int solidColor;
    private int strokeWidth;
    private RectF mRectF;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH, dm);
        // Both defaults are 0dp, so without attributes there is no outline and the corners are
        // square. Indices: 0 radius, 1 fill color, 2 stroke color, 3 stroke width; both colors
        // default to transparent.
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS, dm);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        strokeWidth = a.getDimensionPixelSize(3, strokeWidth);
        cornerRadius = a.getDimensionPixelSize(0, cornerRadius);
        strokeColor = a.getColor(2, Color.TRANSPARENT);
        solidColor = a.getColor(1, Color.TRANSPARENT);
        a.recycle();
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas filter turns on anti-aliasing and bitmap filtering for every paint used in
        // this draw, including the text drawn by the parent.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        mPaint.setAntiAlias(true);
        // Left and top move in by half the stroke, and right and bottom by a full stroke. With a
        // 4px stroke on a 100 by 40 view, the rect runs from 2,2 to 96,36, and the same rect
        // serves for both fill and outline.
        mRectF.left = mRectF.top = strokeWidth * 0.5f;
        mRectF.right = getWidth() - strokeWidth;
        mRectF.bottom = getHeight() - strokeWidth;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(solidColor);
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(strokeColor);
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        // Only the fill color has a setter; invalidate makes the new color appear on the next
        // draw.
        invalidate();
    }


}
