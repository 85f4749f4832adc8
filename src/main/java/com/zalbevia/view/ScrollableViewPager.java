/*
 * A ViewPager whose swiping can be turned off with setScrollable(false). While it is off, both
 * touch handling and interception return false, so drags neither move pages nor are taken from
 * child views.
 */
package com.zalbevia.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {

    private boolean forbidScroll = false;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否能拖动
     */
    public void setScrollable(boolean scrollable) {
        forbidScroll = !scrollable;
    }

    /**
     * 拦截touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return forbidScroll ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!forbidScroll) {
            // An exception from the superclass is swallowed, and the method falls through to
            // return false, which leaves the event to the children.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
            }
        }
        return false;
    }
}
