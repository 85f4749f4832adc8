/*
 * Forwards every scroll change to an optional listener after the base class has applied it, so a
 * caller can move other views along with this one.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll position change to a listener.
 */
public class HorizontalScrollListenView extends HorizontalScrollView {

    /**
     * Null by default, in which case scrolls go unreported.
     */
    private ScrollListener scrollListener;

    public HorizontalScrollListenView(Context context) {
        super(context);
    }

    public HorizontalScrollListenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollListenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so the listener sees the new scroll already in effect.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
