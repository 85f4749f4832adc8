/*
 * Clips a SurfaceView's drawing to a rectangle with 15-pixel rounded corners that follows the
 * view's size.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class RoundCornerSurfaceView extends SurfaceView {
    /**
     * Shared by onSizeChanged, which rebuilds it, and draw, which clips to it. The one- and
     * two-argument constructors leave it empty until onSizeChanged fills it.
     */
    Path path = new Path();

    public RoundCornerSurfaceView(Context context) {
        super(context);
    }

    public RoundCornerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The path is rebuilt in onSizeChanged once the real width and height are known.
        path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, 15, 15, Path.Direction.CCW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        // The radii are 15 raw pixels, not dp, so the corners appear smaller on denser screens.
        path.addRoundRect(new RectF(0, 0, w, h), 15, 15, Path.Direction.CCW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Intersect the existing clip with this path.
        canvas.clipPath(path);
        super.draw(canvas);
    }
}
