/*
 * GridView that replaces its height spec in onMeasure, so it reports the full height of every row
 * to a scrolling parent.
 */
package com.zalbevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a scrolling parent: it measures to the full height of all its rows
 * instead of scrolling itself.
 */
public class ScrollGridView extends GridView {

    public ScrollGridView(Context context) {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry lets the grid lay out every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift by 2 is needed because MeasureSpec keeps the mode in the top two bits, so a
        // size must fit in the remaining 30. The grid then lays out all its rows at once and
        // reports their summed height, so the outer scroller does the scrolling.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
