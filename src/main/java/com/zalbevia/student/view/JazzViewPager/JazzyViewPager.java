/*
 * Scales the pages during a swipe when the ZoomIn effect is chosen; Standard leaves them
 * untouched. The adapter must call setObjectForPosition for each page it creates. onPageScrolled
 * finds the two visible pages by looking up those objects and asking the adapter which attached
 * child belongs to each. The paging flag gates both touch methods, so a disabled pager neither
 * intercepts nor drags.
 */
package com.zalbevia.student.view.JazzViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager that animates the two pages taking part in a swipe with a transition effect. The
 * adapter hands each page to setObjectForPosition, so the pager knows which view shows which
 * position. Swiping can be switched off with setPagingEnabled.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        ZoomIn
    }

    /** Smallest scale a page reaches during a zoom transition. */
    private static final float ZOOM_MAX = 0.5f;

    private boolean pagingEnabled = true;
    private TransitionEffect effect = TransitionEffect.Standard;
    /**
     * Keyed by adapter position; registering again for a position replaces the older object.
     */
    private final Map<Integer, Object> objects = new HashMap<>();

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // Null falls back to Standard, so effect is never null.
        this.effect = effect == null ? TransitionEffect.Standard : effect;
    }

    public TransitionEffect getTransitionEffect() {
        return effect;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    /**
     * Registers the page object the adapter created for a position.
     */
    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    /**
     * The view shown for a position, or null when that page is not registered or not attached.
     */
    public View findViewFromObject(int position) {
        Object o = objects.get(position);
        if (o == null) {
            return null;
        }
        PagerAdapter adapter = getAdapter();
        // Walks only the attached children, so a page that is registered but no longer attached
        // gives null.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (adapter != null && adapter.isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: with paging off the base handler is not called at all.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        View left = findViewFromObject(position);
        // position is the page on the left of the swipe and position + 1 the page on its right;
        // either may be null at the ends or before it is registered.
        View right = findViewFromObject(position + 1);
        if (effect == TransitionEffect.ZoomIn) {
            animateZoom(left, right, offset);
        }
        // The scales are set before the base class passes the scroll on to its listeners.
        super.onPageScrolled(position, offset, offsetPixels);
    }

    /**
     * The page leaving shrinks and the page arriving grows, each back to full size at rest. A page
     * at rest (offset 0) is reset to scale 1.
     */
    private void animateZoom(View left, View right, float offset) {
        // Offsets within a hair of 0 or 1 count as at rest, so both pages snap back to scale 1.
        // While moving, for example at offset 0.25, left = 0.5 + 0.5 × 0.75 = 0.875 and right =
        // 0.5 + 0.5 × 0.25 = 0.625.
        boolean scrolling = offset > 0.0001f && offset < 0.9999f;
        if (left != null) {
            float scale = scrolling ? ZOOM_MAX + (1 - ZOOM_MAX) * (1 - offset) : 1f;
            // The left page pivots on its right edge and the right page on its left edge, both at
            // mid-height, so the pages shrink away from the seam between them.
            setScale(left, scale, left.getMeasuredWidth(), left.getMeasuredHeight() * 0.5f);
        }
        if (right != null) {
            float scale = scrolling ? ZOOM_MAX + (1 - ZOOM_MAX) * offset : 1f;
            setScale(right, scale, 0, right.getMeasuredHeight() * 0.5f);
        }
    }

    private static void setScale(View view, float scale, float pivotX, float pivotY) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
