/*
 * A ScrollView whose height never goes beyond a set maximum, because onMeasure replaces the
 * parent's height limit with an AT_MOST spec of maxHeight. The limit comes from the first
 * attribute of the MaxHeightScrollView styleable in XML, or from the pixel or dp setters in code.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;
    /**
     * Fallback in pixels when the XML attribute is absent.
     */
    private final int defaultHeight = 200;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MaxHeightScrollView);
        try {
            setMaxHeight(typedArray.getDimensionPixelSize(0, defaultHeight));
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so shorter content wraps and taller content
        // scrolls; with the one-argument constructor maxHeight stays 0 until a setter is called.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * The setters only store the value, which takes effect at the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeightDp() {
        return ConvertUtils.px2dp(maxHeight);
    }

    public void setMaxHeightDp(int maxHeightDp) {
        this.maxHeight = ConvertUtils.dp2px(maxHeightDp);
    }
}
