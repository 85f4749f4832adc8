// Stand-in for react-native-video's com.brentvatne.exoplayer.AspectRatioFrameLayout (its package
// needs ExoPlayer 2, which is not served): a FrameLayout that sizes itself to a video aspect ratio.
// Resize modes: 0 fits inside the given space, 1 keeps the width, 2 keeps the height.
package com.brentvatne.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    private float mAspectRatio;
    private int mResizeMode;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (mResizeMode != resizeMode) {
            mResizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio <= 0 || Float.isInfinite(mAspectRatio) || Float.isNaN(mAspectRatio)) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Any mode other than 1 and 2, including the fill and crop modes react-native-video
        // defines, is fitted like 0 here.
        if (mResizeMode == 1 || (mResizeMode != 2 && (height == 0 || (float) width / height <= mAspectRatio))) {
            height = (int) (width / mAspectRatio);
        } else {
            width = (int) (height * mAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
