/*
 * Wraps the caller's adapter so the base pager holds count+2 pages, and translates positions both
 * ways: calls from outside arrive as real positions and are shifted by one, while the base pager's
 * callbacks reach loopListener in wrapped positions and are mapped back before the outer listener
 * sees them. loopListener also makes the silent jump off an extra page. The innerScroll flag, set
 * around key and accessibility handling, keeps positions that the base class passes to
 * setCurrentItem unshifted.
 */
package com.zalbevia.student.view.loopViewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that loops: the adapter is wrapped with one extra page at each end (a copy of the last
 * page before the first and of the first page after the last), and when a swipe settles on an extra
 * page the pager jumps without animation to the real page it copies.
 * getAdapter, getCurrentItem, setCurrentItem and the listener given to setOnPageChangeListener use
 * real positions (0..count-1). Listeners added with addOnPageChangeListener see the wrapped
 * positions, which are the real position plus one.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Null until an adapter is set and again after setAdapter(null); methods check it before
     * mapping positions.
     */
    private LoopPagerAdapterWrapper wrapper;
    private OnPageChangeListener outerListener;
    // True while the base pager pages by itself (keys, which include its arrowScroll, and
    // accessibility) and passes wrapped positions to setCurrentItem.
    private boolean innerScroll;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(loopListener);
    }

    /** Wrapped position of a real position. */
    public static int toInnerPosition(int realPosition) {
        return realPosition + 1;
    }

    /** Real position of a wrapped position, e.g. with 3 pages: 0 gives 2, 4 gives 0. */
    public static int toRealPosition(int innerPosition, int realCount) {
        // With no pages every position maps to 0.
        if (realCount <= 0) {
            return 0;
        }
        int position = (innerPosition - 1) % realCount;
        if (position < 0) {
            position += realCount;
        }
        return position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        wrapper = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
        super.setAdapter(wrapper);
        if (wrapper != null) {
            // Wrapped 1 is real page 0, which leaves the copy of the last page at wrapped 0 for a
            // backward swipe; an empty adapter stays at 0.
            super.setCurrentItem(wrapper.getRealCount() > 0 ? 1 : 0, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return wrapper == null ? null : wrapper.getRealAdapter();
    }

    @Override
    public int getCurrentItem() {
        return wrapper == null ? 0 : toRealPosition(super.getCurrentItem(), wrapper.getRealCount());
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Outside callers pass real positions, shifted by one here; during innerScroll the base
        // class already passes wrapped ones.
        super.setCurrentItem(innerScroll ? item : toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // The current item is read in the same coordinates as item, so asking for the page already
        // shown does nothing.
        if ((innerScroll ? super.getCurrentItem() : getCurrentItem()) != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        innerScroll = true;
        try {
            // The finally block clears the flag even if the base class throws, so later calls are
            // shifted again.
            return super.executeKeyEvent(event);
        } finally {
            innerScroll = false;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        innerScroll = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            innerScroll = false;
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The base setter is not called; the listener is stored and fed only from loopListener,
        // with real positions.
        outerListener = listener;
    }

    private final OnPageChangeListener loopListener = new OnPageChangeListener() {
        // Both start at -1, so the first selection is always reported and the first settle check
        // cannot match.
        private float previousOffset = -1;
        private float previousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            if (wrapper == null) {
                return;
            }
            int realPosition = toRealPosition(position, wrapper.getRealCount());
            // The jump from an extra page to its real copy selects the same real page again; it
            // is reported once.
            if (previousPosition != realPosition) {
                previousPosition = realPosition;
                if (outerListener != null) {
                    outerListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = position;
            if (wrapper != null) {
                realPosition = toRealPosition(position, wrapper.getRealCount());
                // Settling on an extra page: move to the page it copies.
                if (positionOffset == 0 && previousOffset == 0
                        && (position == 0 || position == wrapper.getCount() - 1)) {
                    // Two zero offsets in a row mean the pager has come to rest; with 3 pages (5
                    // wrapped), resting on 4 maps to real 0 and jumps to wrapped 1, and resting on
                    // 0 maps to real 2 and jumps to wrapped 3. The base setter is called so the
                    // target is not shifted a second time.
                    LoopViewPager.super.setCurrentItem(toInnerPosition(realPosition), false);
                }
            }
            previousOffset = positionOffset;
            if (outerListener != null) {
                // Scrolling from the last real page runs onto the copy of the first, which has no
                // real position; the outer listener instead gets page 0 once past halfway, or the
                // last page with zero offset before that.
                if (wrapper != null && realPosition != wrapper.getRealCount() - 1) {
                    outerListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                } else if (positionOffset > 0.5f) {
                    outerListener.onPageScrolled(0, 0, 0);
                } else {
                    outerListener.onPageScrolled(realPosition, 0, 0);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (wrapper != null && state == SCROLL_STATE_IDLE) {
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = toRealPosition(position, wrapper.getRealCount());
                // A second chance to leave an extra page once scrolling stops, in case
                // onPageScrolled never saw two zero offsets.
                if (position == 0 || position == wrapper.getCount() - 1) {
                    LoopViewPager.super.setCurrentItem(toInnerPosition(realPosition), false);
                }
            }
            if (outerListener != null) {
                outerListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Adapter seen by the base ViewPager: the real pages plus one copy at each end.
     */
    static class LoopPagerAdapterWrapper extends PagerAdapter {

        private final PagerAdapter adapter;

        LoopPagerAdapterWrapper(PagerAdapter adapter) {
            this.adapter = adapter;
            // Changes in the real adapter are forwarded so the base pager refreshes the wrapped
            // pages.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        PagerAdapter getRealAdapter() {
            return adapter;
        }

        int getRealCount() {
            return adapter.getCount();
        }

        @Override
        public int getCount() {
            int count = getRealCount();
            // E.g. 3 real pages give 5; no real pages give 0, with no extra pages.
            return count > 0 ? count + 2 : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Both ends map onto real pages, so the real adapter can be asked for the same
            // position twice while both are live; with 3 pages, wrapped 1 and 4 are both real 0.
            return adapter.instantiateItem(container, toRealPosition(position, getRealCount()));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toRealPosition(position, getRealCount()), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the base pager drop and recreate every page on each data change,
            // because wrapped positions shift whenever the count changes.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toRealPosition(position, getRealCount()), object);
        }
    }
}
