/*
 * Draws a text view on a rounded rectangle, with a fill color painted under the text and a border
 * painted over it. Stroke width, corner radius and both colors are read once from XML attributes.
 * onDraw reuses one Paint and one RectF for both passes, changing style and color between them.
 */
package com.zalbevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalbevia.student.R;

public class RoundTextView extends AppCompatTextView {

    private Paint paint = new Paint();

    private int strokeWidth;
    private int cornerRadius;
    private int strokeColor;
    private int fillColor;

    private RectF rect;

    /**
     * Every constructor ends here. Positions 0 to 3 of the styled array are stroke width, corner
     * radius, stroke color and fill color, and they must match the styleable's attribute order.
     */
    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Zero dip converts to 0 px, so a missing size attribute means no border and square
        // corners. A missing color falls back to 0, which is fully transparent.
        strokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0, dm);
        cornerRadius =  (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0, dm);

        // get attributes
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.RoundTextView);
        strokeWidth = a.getDimensionPixelSize(
                0, strokeWidth);
        cornerRadius = a.getDimensionPixelSize(
                1, cornerRadius);
        strokeColor = a.getColor(2,
                0);
        fillColor = a.getColor(3, 0);
        a.recycle();

        rect = new RectF();
    }

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Clears no flags and adds anti-aliasing and bitmap filtering to everything drawn on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        paint.setAntiAlias(true);
        // Left and top are inset by half a stroke, right and bottom by a whole one. For example,
        // strokeWidth 4 on a 100 by 40 view gives the rect 2,2 to 96,36.
        rect.left = rect.top = 0.5f * strokeWidth;
        rect.right = getWidth() - strokeWidth;
        rect.bottom = getHeight() - strokeWidth;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // The text is drawn between the fill and the stroke, so the border lies on top of any text
        // that reaches it.
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
