/*
 * Draws a copy of the section header that owns the first visible row on top of a pull-to-refresh
 * list. After the children are drawn, dispatchDraw walks back from the first visible position to
 * the nearest header. It builds or reuses a measured copy of that row through obtainPinnedView and
 * paints it at the top padding, shifted up once the next header's top comes closer than the copy's
 * height. setAdapter and the data observer reset the cached copy's position, so the next draw
 * rebuilds it. The listener setters adapt this class's capitalised callbacks to PullListView2's
 * own listener types.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.zalbevia.teacher.view.pulllistview.PullListView2;

/**
 * Pull-to-refresh list whose section header rows stay pinned at the top while their section
 * scrolls under them; the next header pushes the pinned one up. The adapter marks header rows
 * through PinnedSectionListAdapter.isItemViewTypePinned. Refresh and load-more state changes are
 * reported through this class's RefreshStateListener and MoreStateListener.
 */
public class PinnedSectionListView extends PullListView2 {

    /** Adapter that tells which view types are pinned section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Only receives non-negative view types, as isPinnedPosition filters out the rest.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    public interface RefreshStateListener {
        void OnRefreshIdle(View view);

        void OnCanRefresh(View view);

        void OnStartRefresh(View view);

        void OnRefreshReady(View view);

        void OnRefreshSuccess(View view);

        void OnRefreshFail(View view);
    }

    public interface MoreStateListener {
        void OnMoreIdle(View view);

        void OnStartMore(View view);

        void OnNoMore(View view);
    }

    /**
     * Cached copy of the header row, drawn by hand in dispatchDraw and never added as a child of
     * the list.
     */
    private View pinnedView;
    /**
     * List position of the cached copy, counting the list's header views; -1 means it must be
     * rebuilt on the next draw.
     */
    private int pinnedPosition = -1;
    /**
     * View type of pinnedView, checked before offering it to getView as a convert view.
     */
    private int pinnedViewType;
    private boolean shadowVisible = true;
    /**
     * Fades downward to clear and is drawn just below the pinned copy.
     */
    private final GradientDrawable shadowDrawable;
    private final int shadowHeight;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#ffa0a0a0"), Color.parseColor("#50a0a0a0"), Color.parseColor("#00a0a0a0")});
        // 8 dp in whole pixels; the cast truncates, so density 2.0 gives 16 and 1.5 gives 12.
        shadowHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setShadowVisible(boolean visible) {
        this.shadowVisible = visible;
        // Only asks for a redraw; dispatchDraw reads the flag.
        invalidate();
    }

    public void setRefreshStateListener(final RefreshStateListener listener) {
        // A null listener clears the base listener rather than wrapping null, so the wrapper never
        // calls into a missing listener.
        super.setRefreshStateListener(listener == null ? null : new PullListView2.RefreshStateListener() {
            @Override
            public void onRefreshIdle(View refreshHeaderView) {
                listener.OnRefreshIdle(refreshHeaderView);
            }

            @Override
            public void onRefreshReady(View refreshHeaderView) {
                listener.OnRefreshReady(refreshHeaderView);
            }

            @Override
            public void onCanRefresh(View refreshHeaderView) {
                listener.OnCanRefresh(refreshHeaderView);
            }

            @Override
            public void onStartRefresh(View refreshHeaderView) {
                listener.OnStartRefresh(refreshHeaderView);
            }

            @Override
            public void onRefreshSuccess(View refreshHeaderView) {
                listener.OnRefreshSuccess(refreshHeaderView);
            }

            @Override
            public void onRefreshFail(View refreshHeaderView) {
                listener.OnRefreshFail(refreshHeaderView);
            }
        });
    }

    public void setMoreStateListener(final MoreStateListener listener) {
        super.setMoreStateListener(listener == null ? null : new PullListView2.MoreStateListener() {
            @Override
            public void onMoreIdle(View moreFooterView) {
                listener.OnMoreIdle(moreFooterView);
            }

            @Override
            public void onStartMore(View moreFooterView) {
                listener.OnStartMore(moreFooterView);
            }

            @Override
            public void onNoMore(View moreFooterView) {
                listener.OnNoMore(moreFooterView);
            }
        });
    }

    /** Drops the pinned copy when the data changes, so it is rebuilt from the new rows. */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only the position is reset; pinnedView is kept so the rebuild can pass it as a
            // convert view.
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };
    private ListAdapter observedAdapter;

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so a replaced adapter's data
        // changes no longer reset the copy.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // The old copy came from another adapter, so it is dropped rather than reused as a convert
        // view.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    /** The adapter given to setAdapter, without the header and footer wrapper. */
    private ListAdapter getInnerAdapter() {
        // The base list may wrap the adapter when it has header or footer views, and only the
        // inner one implements PinnedSectionListAdapter.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    private boolean isPinnedPosition(ListAdapter list, PinnedSectionListAdapter pinned, int position) {
        // Positions include the list's header views, so one past the last row is simply not a
        // header.
        if (position < 0 || position >= list.getCount()) {
            return false;
        }
        int type = list.getItemViewType(position);
        // Header and footer views of the list report a negative type and are never pinned.
        return type >= 0 && pinned.isItemViewTypePinned(type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The copy is drawn after the children so it covers the rows scrolled under it.
        super.dispatchDraw(canvas);
        ListAdapter inner = getInnerAdapter();
        ListAdapter list = getAdapter();
        // Nothing is pinned without a pinned-aware adapter or without any visible row.
        if (!(inner instanceof PinnedSectionListAdapter) || list == null || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) inner;
        int first = getFirstVisiblePosition();

        // The section the first visible row belongs to.
        int section = -1;
        // Scans back one row at a time. For example, with headers at 0 and 7 and row 12 first
        // visible, it checks 12 down to 7 and pins 7.
        for (int p = first; p >= 0; p--) {
            if (isPinnedPosition(list, pinned, p)) {
                section = p;
                break;
            }
        }
        // No header at or above the first row, for example while only the list's header views are
        // shown.
        if (section < 0) {
            return;
        }
        // A header that is itself fully in place needs no pinned copy.
        View firstChild = getChildAt(0);
        // Once the header row's top goes above the top padding it has started to scroll off, and
        // the copy takes its place.
        if (section == first && firstChild.getTop() >= getPaddingTop()) {
            return;
        }

        View view = obtainPinnedView(list, section);
        if (view == null) {
            return;
        }

        // The next header pushes the pinned one up once it reaches its bottom.
        int pinnedBottom = getPaddingTop() + view.getHeight();
        int translateY = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int p = first + i;
            if (isPinnedPosition(list, pinned, p)) {
                int top = getChildAt(i).getTop();
                if (top < pinnedBottom) {
                    translateY = top - pinnedBottom;
                }
                break;
            }
        }

        int save = canvas.save();
        // The clip starts at the top padding, so a pushed copy never draws over the padding area.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
        view.draw(canvas);
        // The shadow is left out while the copy is being pushed, so it never falls on the incoming
        // header.
        if (shadowVisible && translateY == 0) {
            shadowDrawable.setBounds(0, view.getHeight(), view.getWidth(), view.getHeight() + shadowHeight);
            shadowDrawable.draw(canvas);
        }
        // Undoes both the clip and the translate.
        canvas.restoreToCount(save);
    }

    /**
     * Builds the pinned copy of the header at position, reusing the previous copy's view as the
     * convert view when the type matches.
     */
    private View obtainPinnedView(ListAdapter list, int position) {
        // Returned as-is only for the same position; after a data change pinnedPosition is -1, so
        // the adapter binds the row again.
        if (position == pinnedPosition && pinnedView != null) {
            return pinnedView;
        }
        int type = list.getItemViewType(position);
        // A view of another type is never offered as a convert view, since adapters expect one
        // that matches the requested type.
        View convert = (pinnedView != null && type == pinnedViewType) ? pinnedView : null;
        View view = list.getView(position, convert, this);
        if (view == null) {
            return null;
        }
        // The copy gets the list's inner width, the same as a real row.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        int heightSpec;
        // A fixed positive height is measured exactly; a match_parent, wrap_content or zero
        // height, or missing params, lets the row size itself.
        if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
        // Laid out at 0,0; dispatchDraw moves it into place with a canvas translate.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
        pinnedViewType = type;
        return view;
    }
}
