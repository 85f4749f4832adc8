/*
 * Draws one dashed line through the middle of the view, horizontal by default or vertical. The
 * paint's DashPathEffect alternates dashes of dashWidth with gaps of dashGap. The setters change
 * the paint and fields but do not request a redraw, so the change appears at the next draw.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalbevia.teacher.utils.ViewUtils;

/*
*虚线分割
*/
public class DashView extends View {

    private Paint mDashPaint;

    private float dashGap;      //虚线的间隔

    private float dashWidth;    //虚线的宽度

    private int dashColor;      //虚线的颜色

    private byte orientation;   // 是横向还是纵向的虚线，默认为横向

    public static final byte VERTICAL = 0;      //纵向的虚线
    public static final byte HORIZONTAL = 1;    // 横向的虚线

    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 1. 初始化参数
     * 2. 创建画笔，并设置画笔参数
     * 3. 设置 paint 的 path 效果
     * 4. 设置 硬件加速不支持DashPathEffect
     */
    private void init() {
        orientation = HORIZONTAL;
        dashColor = Color.WHITE;
        // The defaults are a 2 dp gap and a 4 dp dash, converted to pixels for this display, in
        // white.
        dashGap = ViewUtils.dp2px(getContext(),2);
        dashWidth = ViewUtils.dp2px(getContext(),4);
        mDashPaint = new Paint();
        mDashPaint.setColor(dashColor);
        mDashPaint.setStyle(Paint.Style.FILL);
        mDashPaint.setAntiAlias(true);
        // The intervals are {on, off} with phase 0, so the line starts with a dash.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dashWidth, dashGap}, 0);
        mDashPaint.setPathEffect(pathEffect);
        setLayerType(LAYER_TYPE_SOFTWARE, null);    //解决DashPathEffect不支持硬件加速
    }

    /**
     * 1. 支持横向，纵向的虚线分割
     * 2. 根据dashWidth 和 dashGap 来画虚线
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any orientation value other than HORIZONTAL draws the vertical line.
        if (orientation == HORIZONTAL) {
            // getHeight() / 2 is integer division, so a height of 5 puts the line at y = 2.
            canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, mDashPaint);
        } else {
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), mDashPaint);
        }
    }


    /**
     * 1. 设置虚线间隔
     * 2. 重设虚线的 path 效果
     *
     * @param gap 虚线间隔
     */
    public void setDashGap(float gap) {
        dashGap = gap;
        // A DashPathEffect keeps the intervals it was built with, so a new one is created whenever
        // the gap or width changes.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dashWidth, dashGap}, 0);
        mDashPaint.setPathEffect(pathEffect);
    }

    public void setDashWidth(float width) {
        dashWidth = width;
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dashWidth, dashGap}, 0);
        mDashPaint.setPathEffect(pathEffect);
    }

    public void setDashColor(int color) {
        dashColor = color;
        mDashPaint.setColor(dashColor);
    }

    /**
     * 设置虚线的朝向参数，用于控制虚线是横向还是纵向的
     *
     * @param orientation VERTICAL:纵向的 HORIZONTAL:横向的
     */
    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

}
