/*
 * Lays children out in a LinearLayout whose background is a rounded body with a drop shadow,
 * rendered into a bitmap. The constructor reads colours, blur, offset and corner radius, gives the
 * shared paint a shadow layer, and sets padding that keeps children inside the body. On each
 * layout the bitmap is rebuilt from that paint whenever the view's size differs from the bitmap's,
 * then installed as the background.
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
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.zalbevia.student.R;

public class TEShadowLinearLayout extends LinearLayout{
    private int shadowColor; //阴影颜色
    private int solidColor; // 主体颜色
    private float blur; //阴影扩散范围
    private float dy; //y方向偏移
    private float dx;  //x方向偏移
    private float cornerRadius; //四角弧度

    private Paint paint; //画笔
    private Bitmap shadowBitmap;

    public TEShadowLinearLayout(Context context) {
        this(context, null);
    }

    public TEShadowLinearLayout(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public TEShadowLinearLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        if (set != null) {
            TypedArray a = context.obtainStyledAttributes(set, R.styleable.TEShadowLinearLayout);
            shadowColor = a.getColor(R.styleable.TEShadowLinearLayout_shadowColorInternal, Color.parseColor("#CFDBE2"));
            solidColor = a.getColor(R.styleable.TEShadowLinearLayout_solidColorInternal, Color.WHITE);
            blur = a.getDimension(R.styleable.TEShadowLinearLayout_blurInternal, 0);
            dx = a.getDimension(R.styleable.TEShadowLinearLayout_dxInternal, 0);
            dy = a.getDimension(R.styleable.TEShadowLinearLayout_dyInternal, 0);
            cornerRadius = a.getDimension(R.styleable.TEShadowLinearLayout_cornerRadiusInternal, 0);
            a.recycle();
        } else {
            shadowColor = Color.parseColor("#CFDBE2");
            solidColor = Color.WHITE;
            blur = dp2px(0);
            dx = dp2px(0);
            dy = dp2px(0);
            cornerRadius = dp2px(0);
        }

        paint = new Paint();
        paint.setColor(solidColor);
        paint.setAntiAlias(true);
        paint.setShadowLayer(blur, dx, dy, shadowColor);
        // Padding equals the body's inset in the bitmap: with blur 10, dx 2 and dy 4 it is 8 left,
        // 6 top, 12 right and 14 bottom, so the shadow shifts right and down and children stay
        // over the body.
        setPadding((int) (blur - dx), (int) (blur - dy), (int) (blur + dx),
                (int) (blur + dy));
    }

    /**
     * 取得测量完成的宽高，生成正确的背景
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The view has its final size only after layout, so the bitmap is built here and rebuilt
        // only when the width or height changes.
        if (shadowBitmap == null || shadowBitmap.getWidth() != getWidth() || shadowBitmap.getHeight() != getHeight()) {
            createShadowBitmap();
        }
        if (shadowBitmap != null) {
            setBackground(new BitmapDrawable(getResources(), shadowBitmap));
        }
    }

    //生成Bitmap作为背景
    private void createShadowBitmap() {
        // With no area yet the bitmap is dropped, and onLayout then leaves the background
        // unchanged.
        if (getWidth() <= 0 || getHeight() <= 0) {
            shadowBitmap = null;
            return;
        }
        shadowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(shadowBitmap);
        // Same inset as the padding, leaving room inside the bitmap for the blurred, offset
        // shadow.
        RectF shadowRect = new RectF(blur - dx, blur - dy,
                getWidth() - (blur + dx), getHeight() - (blur + dy));
        // The canvas writes into a bitmap, so drawing happens in software and the paint's shadow
        // layer is rendered around the filled body.
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);
    }

    private float dp2px(float f) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, getResources().getDisplayMetrics());
    }
}
