/*
 * Wraps the base pager's touch handling with its own paging flag. It swallows
 * IllegalArgumentException from the base and reports that event as unhandled. setPagingEnabled
 * keeps the flags of both classes equal.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalbevia.student.view.JazzViewPager.JazzyViewPager;

/**
 * JazzyViewPager whose swiping can be switched off while pages still change from code. Touch
 * handling tolerates the pointer-index errors the base pager throws on some multi-touch sequences.
 */
public class CompatibleViewPager extends JazzyViewPager {

    private boolean pagingEnabled = true;

    public CompatibleViewPager(Context context) {
        super(context);
    }

    public CompatibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        super.setPagingEnabled(enabled);
        // The base flag also gates the base touch methods, so both must change together.
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            // Checked before the try, so a disabled pager never reaches the base handler and never
            // starts a drag.
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            // Not intercepting lets the children of the pages receive every touch while swiping is
            // off.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
