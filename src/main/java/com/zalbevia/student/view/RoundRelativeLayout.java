/*
 * Clips all drawing, including background, children and foreground, to a rounded rectangle rebuilt
 * from the current size on every draw. Changing the radius redraws at once; a radius of zero or
 * below draws normally.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that clips itself and its children to a rounded rectangle of the given corner
 * radius (px). A radius of 0 draws square corners.
 */
public class RoundRelativeLayout extends RelativeLayout {

    private float radius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Needed so draw() runs for a layout without its own background.
        setWillNotDraw(false);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        // Rebuilt on every draw, so the clip follows size changes; for example a 200×100 px view
        // with radius 16 gets corners of 16 px.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The saved count lets restoreToCount end the clip here, so it does not reach the parent's
        // later drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
