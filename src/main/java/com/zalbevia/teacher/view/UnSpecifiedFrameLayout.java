/*
 * Measures its children without the parent's size limit while keeping the offered size as a hint.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 该Layout忽略父View设定的宽高限制
 */
public class UnSpecifiedFrameLayout extends FrameLayout {
    public UnSpecifiedFrameLayout(Context context) {
        super(context);
    }

    public UnSpecifiedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnSpecifiedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode changes: an AT_MOST 300 height becomes UNSPECIFIED 300, so a wrap-content
        // child needing 500 measures 500 and this frame reports 500 too.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED));
    }
}
