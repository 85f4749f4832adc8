/*
 * Container that turns pinch, drag and double-tap gestures into a scale and an offset, and applies
 * them to its first child through the child's own scale and translation properties. Both detectors
 * see every event in dispatchTouchEvent. Multi-finger events, and drags while zoomed, are taken
 * away from the child with a single ACTION_CANCEL; all other events pass through unchanged. The
 * state shared by every gesture is scale, translateX and translateY. Each change goes through
 * apply, which clamps the offset to the scaled bounds before writing it to the child.
 */
package com.zalbevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container that lets its content be zoomed with two fingers (1x to 3x) and moved while zoomed;
 * a double tap returns to 1x, or zooms to 2x when at 1x. The scale and offset are applied to the
 * first child, so taps on the content still reach it at the right place.
 */
public class ZoomView extends FrameLayout {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /**
     * Kept between MIN_SCALE and MAX_SCALE by zoomBy. translateX and translateY are pixel offsets
     * from the centred position, clamped by apply.
     */
    private float scale = 1f;
    private float translateX;
    private float translateY;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Ensures each gesture sends at most one ACTION_CANCEL to the content. It resets on every
     * ACTION_DOWN.
     */
    private boolean contentCancelled;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x a drag is not handled here. Returning false lets dispatchTouchEvent hand
                // the move on to the content.
                if (scale <= MIN_SCALE) {
                    return false;
                }
                // GestureDetector reports the distance as the previous position minus the current
                // one, so subtracting it makes the content follow the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > MIN_SCALE) {
                    resetZoom();
                } else {
                    // At 1x a double tap asks for 2x around the tapped point. zoomBy clamps the
                    // result to MAX_SCALE.
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getZoom() {
        return scale;
    }

    public void resetZoom() {
        scale = 1f;
        translateX = 0;
        translateY = 0;
        apply();
    }

    /**
     * Scales by factor around the focus point (view coordinates), keeping that point in place.
     */
    public void zoomBy(float factor, float focusX, float focusY) {
        // The factor is clamped through the new scale. For example, at scale 2.5 a factor of 1.6
        // would give 4, so newScale becomes 3 and applied becomes 1.2.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = newScale / scale;
        // Content point under the focus stays under it: t' = f - (f - t) * applied, relative to
        // the center the child scales around.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Worked example for a 1000 px wide view, so cx = 500. With focus x 700, translateX 0 and
        // applied 2, the result is 200 - 200 * 2 = -200, which stays within the ±500 that apply
        // allows at scale 2.
        translateX = (focusX - cx) - ((focusX - cx) - translateX) * applied;
        translateY = (focusY - cy) - ((focusY - cy) - translateY) * applied;
        scale = newScale;
        apply();
    }

    private void apply() {
        // The content may not be moved past its own edges.
        float maxX = (getWidth() * scale - getWidth()) / 2f;
        float maxY = (getHeight() * scale - getHeight()) / 2f;
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));
        // Only the first child is transformed; any further children keep their normal placement.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Scaling around the child's centre matches the centre that zoomBy measures its focus
            // from.
            child.setPivotX(child.getWidth() / 2f);
            child.setPivotY(child.getHeight() / 2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(translateX);
            child.setTranslationY(translateY);
        }
    }

    /**
     * Every event goes through the zoom and drag detectors first. A pinch, or a drag of zoomed
     * content, is kept here; other touches reach the content as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            contentCancelled = false;
        }
        // Both detectors see every event, even ones the content later gets, so double taps and
        // scrolls are tracked across the whole gesture.
        scaleDetector.onTouchEvent(ev);
        boolean moved = gestureDetector.onTouchEvent(ev);
        // Any event with two or more pointers is kept here, so a pinch never reaches the content.
        if (scaleDetector.isInProgress() || ev.getPointerCount() > 1) {
            cancelContent(ev);
            return true;
        }
        // Only MOVE events of a drag at more than 1x are taken. DOWN and UP still reach the
        // content, so taps keep working while zoomed.
        if (moved && scale > MIN_SCALE && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            cancelContent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelContent(MotionEvent ev) {
        if (contentCancelled) {
            return;
        }
        contentCancelled = true;
        // The copy carries the original event's coordinates and time while leaving the original
        // event unchanged. It is recycled once the children have received it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
