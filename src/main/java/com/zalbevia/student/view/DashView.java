/*
 * Draws one dashed line through the middle of the view, horizontal by default, using a Paint with
 * a DashPathEffect. The setters rebuild the paint's effect or colour, but none of them calls
 * invalidate, so a change appears at the next redraw.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalbevia.teacher.utils.ViewUtils;


public class DashView extends View {
    private int dashColor;
    private float dashGap;
    private float dashWidth;
    public static final byte VERTICAL = 0;
    public static final byte HORIZONTAL = 1;
    private byte orientation;
    private Paint mDashPaint;

    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        orientation=HORIZONTAL;
        dashColor = Color.WHITE;
        // Defaults of 4 dp dash and 2 dp gap, converted to pixels; the effect's array alternates
        // drawn length and skipped length.
        dashGap = ViewUtils.dp2px(getContext(), 2);
        dashWidth = ViewUtils.dp2px(getContext(), 4);

        mDashPaint = new Paint();
        mDashPaint.setColor(dashColor);
        mDashPaint.setStyle(Paint.Style.FILL);
        mDashPaint.setAntiAlias(true);
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
        // A software layer makes the view draw with the software renderer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Horizontal lines sit at half the height and any other orientation value draws vertically
        // at half the width; integer division rounds down, so a height of 5 puts the line at y 2.
        if(orientation==HORIZONTAL){
            canvas.drawLine(0, getHeight()/2, getWidth(),getHeight()/2, mDashPaint);
        }else{
            canvas.drawLine(getWidth()/2, 0, getWidth()/2, getHeight(), mDashPaint);
        }
    }

    /**
     * Both dash setters build a new effect from the current width and gap, so each can be changed
     * without losing the other.
     */
    public void setDashGap(float dashGap) {
        this.dashGap = dashGap;
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
    }

    public void setDashWidth(float dashWidth) {
        this.dashWidth = dashWidth;
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
    }

    public void setDashColor(int color) {
        this.dashColor = color;
        mDashPaint.setColor(dashColor);
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }
}
