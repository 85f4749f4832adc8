/*
 * Draws a rounded fill behind the children, clips the children to a rounded rectangle and draws a
 * rounded border on top of them. onDraw paints the fill and dispatchDraw handles the clip and the
 * border, so the drawing order is fill, then children, then border. Both methods rebuild the
 * shared mRectF from the current size and stroke width. Each setter changes one field and calls
 * invalidate, so the next frame uses the new value.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalbevia.student.R;

/**
 * RelativeLayout with a rounded fill behind its children and a rounded border over them, like
 * TERoundTextView; children are clipped to the rounded shape.
 */
public class TERoundRelativeLayout extends RelativeLayout {

    /**
     * Recomputed by updateRect at the start of both onDraw and dispatchDraw, so it always matches
     * the current size and stroke width.
     */
    private final RectF mRectF = new RectF();
    private final Path mClipPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int strokeWidth;
    private int solidColor;
    private int strokeColor;
    private int cornerRadius;

    public TERoundRelativeLayout(Context context) {
        this(context, null);
    }

    public TERoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TERoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TERoundRelativeLayout);
        strokeWidth = a.getDimensionPixelSize(R.styleable.TERoundRelativeLayout_stroke_width, 0);
        cornerRadius = a.getDimensionPixelSize(R.styleable.TERoundRelativeLayout_corner_radius, 0);
        strokeColor = a.getColor(R.styleable.TERoundRelativeLayout_stroke_color, 0);
        solidColor = a.getColor(R.styleable.TERoundRelativeLayout_solid_color, 0);
        a.recycle();
        // A ViewGroup skips onDraw by default; without this call the solid fill would never be
        // drawn.
        setWillNotDraw(false);
    }

    /**
     * Example: with strokeWidth 4 on a 100x50 view the rect is (2,2,98,48), and a stroke centred
     * on that edge covers 0 to 4 on the left, so it stays inside.
     */
    private void updateRect() {
        // inset by half the stroke so the whole border stays inside the view
        mRectF.set(strokeWidth * 0.5f, strokeWidth * 0.5f, getWidth() - strokeWidth * 0.5f, getHeight() - strokeWidth * 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateRect();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(solidColor);
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        updateRect();
        int save = canvas.save();
        // With a radius of 0 nothing is clipped, so children can draw over the whole view,
        // including the inset band under the border.
        if (cornerRadius > 0) {
            mClipPath.reset();
            mClipPath.addRoundRect(mRectF, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.dispatchDraw(canvas);
        // The canvas is restored before the border is drawn, so the border lies over the children
        // and is not cut by the clip path.
        canvas.restoreToCount(save);
        // The border is skipped when the width is 0, because a Paint stroke width of 0 would still
        // draw a hairline.
        if (strokeWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setColor(strokeColor);
            canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
        }
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        invalidate();
    }

    public void setBorderColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    /**
     * Value is in pixels, not dp; the same applies to setStrokeWidth.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }
}
