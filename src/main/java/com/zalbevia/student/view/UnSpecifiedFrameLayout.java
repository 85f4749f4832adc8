/*
 * A FrameLayout that lays out its children with no size limit. onMeasure keeps the sizes offered
 * by the parent but swaps both modes to UNSPECIFIED before delegating. Children can therefore
 * measure larger than the space given.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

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
        // With UNSPECIFIED, the size value is kept but acts only as a hint, so it no longer caps
        // the measurement.
        int widthMode = View.MeasureSpec.UNSPECIFIED;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        int heightMode = View.MeasureSpec.UNSPECIFIED;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
