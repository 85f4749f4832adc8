/*
 * Draws a grey two-segment chevron that points down by default and up after setUp(true). Every
 * constructor sets up the same stroke paint. onDraw sizes a centred box from the current view size
 * and hands it to drawUp or drawDown, which share the same segment and margin math and differ only
 * in which ends of the segments sit at the top.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DropdownIndicatorIcon extends View {

    private Paint paint;
    /**
     * Defaults to false, so a fresh view shows the downward chevron.
     */
    private boolean isUp;

    public DropdownIndicatorIcon(Context context) {
        super(context);
        initializePaint();
    }

    public DropdownIndicatorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializePaint();
    }

    public DropdownIndicatorIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializePaint();
    }

    public DropdownIndicatorIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializePaint();
    }

    private void initializePaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#999999"));
        paint.setStrokeWidth(4);
        //空心画笔，只绘制线
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setUp(boolean isUp) {
        this.isUp = isUp;
        // invalidate schedules onDraw, so the new direction appears without a layout pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        float drawWidth;
        //画布的宽
        final float canvasWidth = getWidth();
        //画布的高
        final float canvasHeight = getHeight();
        //画布的中心
        final float centerWidth = canvasWidth / 2f;
        final float centerHeight = canvasHeight / 2f;

        // The chevron fits in a box twice as wide as it is tall. A 100x30 view is at least 2×30
        // wide, so drawWidth is 30; a 40x30 view is not, so drawWidth is 20, which keeps the box
        // inside both edges.
        if (canvasWidth >= canvasHeight * 2) {
            //画布宽度过长，以画布高度为基准
            drawWidth = canvasHeight;
        } else {
            //反之以画布宽度的一半为基准
            drawWidth = centerWidth;
        }

        //画笔起始点
        final float left = centerWidth - drawWidth;
        // left and top place the 2*drawWidth by drawWidth box at the centre; for a 100x30 view,
        // left = 50 - 30 = 20 and top = 15 - 15 = 0.
        final float top = centerHeight - drawWidth / 2;

        if (isUp) {
            drawUp(canvas, drawWidth, left, top);
        } else {
            drawDown(canvas, drawWidth, left, top);
        }
    }

    private void drawDown(Canvas canvas, float drawWidth, float left, float top) {
        //线段长度
        float lineWidth = drawWidth * 0.9f;
        //空出间隙
        float walkWidth = lineWidth * 0.1f;
        Path path = new Path();
        path.moveTo(left + walkWidth, top + walkWidth);
        // Each segment moves lineWidth across and lineWidth down, giving 45-degree legs. With
        // drawWidth 30, lineWidth is 27 and the inset is 2.7, so the points are (22.7,2.7),
        // (49.7,29.7) and (76.7,2.7).
        path.lineTo(left + lineWidth + walkWidth, top + lineWidth + walkWidth);
        path.lineTo(left + lineWidth * 2 + walkWidth, top + walkWidth);
        canvas.drawPath(path, paint);
    }

    private void drawUp(Canvas canvas, float drawWidth, float left, float top) {
        //线段长度
        float lineWidth = drawWidth * 0.9f;
        //空出间隙
        float walkWidth = lineWidth * 0.1f;
        Path path = new Path();
        // Mirrors drawDown: both ends start lineWidth lower and the middle point sits at the top.
        path.moveTo(left + walkWidth, top + lineWidth + walkWidth);
        path.lineTo(left + lineWidth + walkWidth, top + walkWidth);
        path.lineTo(left + lineWidth * 2 + walkWidth, top + lineWidth + walkWidth);

        canvas.drawPath(path, paint);
    }

}
