package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView clipped to rounded corners with a 15px radius.
 */
public class RoundCornerSurfaceView extends SurfaceView {
    Path path;

    public RoundCornerSurfaceView(Context context) {
        super(context);
    }

    public RoundCornerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The path is built only in the three-argument constructor, and from getWidth and
        // getHeight, which are still 0 at construction time.
        path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, 15, 15, Path.Direction.CCW);
    }

    @Override
    public void draw(Canvas canvas) {
        // REPLACE discards any clip set by the parent and uses only this path.
        canvas.clipPath(path, Region.Op.REPLACE);
        super.draw(canvas);
    }
}
