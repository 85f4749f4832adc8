// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView): an ImageView showing its picture
// fitted to the view, reporting single taps on the picture to an OnPhotoTapListener (no pinch zoom here).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnPhotoTapListener mOnPhotoTapListener;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Drawable drawable = getDrawable();
                if (mOnPhotoTapListener == null || drawable == null) {
                    return false;
                }
                RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                getImageMatrix().mapRect(rect);
                rect.offset(getPaddingLeft(), getPaddingTop());
                // A tap outside the picture is dropped, while PhotoView 2.x passes it to its
                // OnOutsidePhotoTapListener.
                if (rect.width() > 0 && rect.height() > 0 && rect.contains(e.getX(), e.getY())) {
                    mOnPhotoTapListener.onPhotoTap(PhotoView.this,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
