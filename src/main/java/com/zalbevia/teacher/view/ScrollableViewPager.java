/*
 * A ViewPager whose swipe paging can be switched off. After setScrollable(false), both
 * onTouchEvent and onInterceptTouchEvent return false, so the pager neither claims nor handles
 * drags and touches go on to its children.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollableViewPager extends ViewPager {

    /**
     * Inverse of the setScrollable argument; false by default, so swiping works until it is
     * disabled.
     */
    private boolean noScroll = false;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean isSlide) {
        noScroll = !isSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(noScroll) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(noScroll) {
            return false;
        }
        // Any exception from the superclass intercept is swallowed and treated as not
        // intercepting.
        try {
            return super.onInterceptTouchEvent(e);
        } catch (Exception ex) {
            return false;
        }
    }
}
