/*
 * Draws a rounded filled rectangle with a drop shadow behind a RelativeLayout's children. The
 * constructor sets up one shadowed Paint and pads the layout to match. Each layout pass renders
 * that Paint into a view-sized bitmap, installed as the background and rebuilt only when the size
 * changes.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.zalbevia.student.R;

public class TEShadowRelativeLayout extends RelativeLayout {

    /**
     * Cached background image, left null while the view's width or height is zero.
     */
    private Bitmap shadowBitmap;
    private final Paint paint;
    private final float cornerRadius;
    private final float blur;
    private final float dx;
    private final float dy;
    private final int shadowColor;
    private final int solidColor;

    public TEShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public TEShadowRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TEShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TEShadowRelativeLayout);
            shadowColor = typedArray.getColor(4, Color.parseColor("#CFDBE2"));
            solidColor = typedArray.getColor(5, Color.WHITE);
            blur = typedArray.getDimension(0, 0);
            dx = typedArray.getDimension(2, 0);
            dy = typedArray.getDimension(3, 0);
            cornerRadius = typedArray.getDimension(1, 0);
            typedArray.recycle();
        } else {
            shadowColor = Color.parseColor("#CFDBE2");
            solidColor = Color.WHITE;
            // dp2px(0) is zero, so a layout created without attributes gets no blur, offset,
            // corner radius or padding.
            blur = dp2px(0);
            dx = dp2px(0);
            dy = dp2px(0);
            cornerRadius = dp2px(0);
        }
        paint = new Paint();
        paint.setColor(solidColor);
        paint.setAntiAlias(true);
        paint.setShadowLayer( blur, dx, dy , shadowColor);

        // Padding equals the rectangle's inset on each side, so children stay inside it: blur 10,
        // dx 4 and dy 6 give left 6, top 4, right 14, bottom 16, leaving more room where the
        // shadow is shifted.
        setPadding(
                (int) (blur - dx),
                (int) (blur - dy),
                (int) (blur + dx),
                (int) (blur + dy)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("TESonLayout", toString() + "---" + getMeasuredHeight());
        if (shadowBitmap == null || shadowBitmap.getWidth() != getWidth()
                || shadowBitmap.getHeight() != getMeasuredHeight()) {
            createShadowBitmap();
        }

        if (shadowBitmap != null) {
            setBackground(new BitmapDrawable(getResources(), shadowBitmap));
        }
    }

    private void createShadowBitmap() {
        // a bitmap cannot have a zero size
        if (getWidth() <= 0 || getHeight() <= 0) {
            shadowBitmap = null;
            return;
        }
        shadowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowBitmap);
        // The rectangle uses the same insets as the padding, leaving a margin around it for the
        // blurred, offset shadow.
        RectF shadowRect = new RectF(
                blur - dx,
                blur - dy,
                getWidth() - (blur + dx),
                getHeight() - (blur + dy));

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);
    }

    private float dp2px(float dpValue){
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics());
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }
}
