/*
 * A ListView that adds pull-down-to-refresh through a caller-supplied header view and automatic
 * load-more through a caller-supplied footer view. onScroll records whether the list is at its top
 * or near its bottom, and near the bottom it starts a load while the list is idle. onTouchEvent
 * uses the top flag to move the shared state field from IDLE through READY to PULL_HEADER,
 * resizing the header with the finger. On release, HeaderShrinkAnimation shrinks the header either
 * to zero or to refreshThreshold; in the second case it enters REFRESH and calls the refresh
 * listener. The caller ends each phase with finishRefresh or finishLoadMore, and the header and
 * footer views must be set before any method resizes them.
 */
package com.zalbevia.view.pulllistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullListView2 extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header height in pixels at which a pull switches to release-to-refresh, and the height the
     * header holds while refreshing; a release above it shrinks back to it, and a release at or
     * below it shrinks to 0.
     */
    public int refreshThreshold = 60;
    /**
     * Upper clamp for the header height in pixels, applied by setHeaderHeight; a 200 px pull shows
     * a 160 px header.
     */
    public int maxHeaderHeight = 160;
    /**
     * Downward finger travel in pixels from the READY touch point needed before a pull begins.
     */
    public int touchSlop = 5;
    /**
     * Duration in milliseconds of each header shrink animation; refreshDelay is the pause in
     * milliseconds between finishRefresh and the final shrink.
     */
    public int animationDuration = 400;
    public int refreshDelay = 500;

    /**
     * READY means a touch began while the list was at the top but no pull has started; ROLLBACK
     * covers both shrink animations; MORE lasts from a load-more trigger until finishLoadMore.
     * onTouchEvent only acts in IDLE, READY and PULL_HEADER, so no pull starts during REFRESH,
     * ROLLBACK or MORE.
     */
    private enum State {IDLE, READY, PULL_HEADER, PULL_FOOTER, ROLLBACK, REFRESH, MORE}

    // Agrees to intercept only a scroll that is at least 1 px more vertical than horizontal.
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceY) - 1 >= Math.abs(distanceX);
        }
    });

    private State state = State.IDLE;
    private boolean atTop;
    private boolean atBottom;
    private boolean hasMore;
    private volatile int touchStartY;
    private volatile int lastPullY;

    /**
     * finishLoadMore and setHasMore(false) set the footer to 0 instead of this height.
     */
    private int moreFooterHeight = 60; //底部显示高度

    private boolean showRefreshFirst = true; //当列表不足一屏时，优先显示刷新头部。
    private boolean refreshEnable = true;
    private boolean moreEnable = true;

    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;

    private View refreshHeaderView;//刷新提示显示View，注意必须使用AbsListView.LayoutParams布局才有效
    private View moreFooterView;//加载更多显示View，注意必须使用AbsListView.LayoutParams布局才有效
    private View moreOuterView;//加载更多显示外框View

    private RefreshStateListener refreshStateListener;
    private MoreStateListener moreStateListener;
    private RefreshListener refreshListener;
    private MoreListener moreListener;
    private PullScrollListener pullScrollListener;
    private HasMoreListener hasMoreListener;

    public PullListView2(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PullListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public PullListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    /**
     * A false value collapses the footer to 0 height at once; a true value does not show it, and
     * the footer keeps its current height until showMoreFooter runs. moreFooterView must already
     * be set.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (!hasMore) { // 没有数据，底部的永远隐藏
            AbsListView.LayoutParams params2 = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
            params2.height = 0;
            moreFooterView.setLayoutParams(params2);
        }

    }

    public void setHasMoreListener(HasMoreListener hasMoreListener) {
        this.hasMoreListener = hasMoreListener;
    }

    /**
     * When true, onInterceptTouchEvent also requires a mostly vertical scroll before it takes the
     * touch from a child.
     */
    private boolean interceptEvent = false;

    public void setInterceptEvent(boolean interceptEvent) {
        this.interceptEvent = interceptEvent;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    public View getMoreOuterView() {
        return moreOuterView;
    }

    public void setMoreOuterView(View moreOuterView) {
        this.moreOuterView = moreOuterView;
    }

    public void setShowRefreshFirst(boolean showRefreshFirst) {
        this.showRefreshFirst = showRefreshFirst;
    }

    public RefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public MoreListener getMoreListener() {
        return moreListener;
    }

    public void setMoreListener(MoreListener moreListener) {
        this.moreListener = moreListener;
    }

    public View getRefreshHeaderView() {
        return refreshHeaderView;
    }

    public void setRefreshHeaderView(View refreshHeaderView) {
        this.refreshHeaderView = refreshHeaderView;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setMoreEnable(boolean moreEnable) {
        this.moreEnable = moreEnable;
    }

    public View getMoreFooterView() {
        return moreFooterView;
    }

    public void setMoreFooterView(View moreFooterView) {
        this.moreFooterView = moreFooterView;
    }

    public RefreshStateListener getRefreshStateListener() {
        return refreshStateListener;
    }

    public void setRefreshStateListener(RefreshStateListener refreshStateListener) {
        this.refreshStateListener = refreshStateListener;
    }

    public void setMoreStateListener(MoreStateListener moreStateListener) {
        this.moreStateListener = moreStateListener;
    }

    @Override
    final public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    final public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 多出一份this.lastVisibleItem是因为方便使用
        this.firstVisibleItem = firstVisibleItem;
        // One past the last visible row, so with first 3 and 4 visible it is 7.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (totalItemCount > 0) {
            if (firstVisibleItem == 0) {
                atTop = true;
            } else {
                atTop = false;
            }

            // With 20 items, first 10 and 5 visible, 15 >= 15 sets atBottom, so loading starts
            // before the last row is shown.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) { //最后的5项触发
                atBottom = true;
            } else {
                atBottom = false;
            }
        } else { //如果没有数据,那么滚动到了底部并且滚动到了顶部
            atTop = true;
            atBottom = true;
        }

        //当列表不足一屏时，优先显示刷新头部。
        if (atTop && atBottom) {
            // Only one flag survives, so a short or empty list either allows a pull on the header
            // or triggers load-more, never both from this call.
            if (showRefreshFirst) {
                atBottom = false;
            } else {
                atTop = false;
            }
        }


        // Load-more fires only from IDLE, so a pull, a refresh or an earlier load blocks it, and
        // the MORE state set below keeps later onScroll calls from firing it again until
        // finishLoadMore.
        if (atBottom && moreEnable && hasMore && state == State.IDLE) {

            //处理获取更多内容或者显示
            if (hasMoreListener != null)
                hasMore = hasMoreListener.canLoadMore(moreFooterView);


            // hasMoreListener, when set, can veto the load; a veto goes through finishLoadMore,
            // which hides the footer and clears hasMore so later scrolls skip this block.
            if (hasMore) {
                state = State.MORE;
                notifyMoreLoading(); //通知更多加载页面

                if (moreListener != null) {
                    moreListener.onLoadMore();
                }
            } else {
                finishLoadMore();
            }

        }

        //自定义滚动
        if (pullScrollListener != null) {
            // Called on every scroll, after the flags and any load-more trigger have been updated.
            pullScrollListener.onPullScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int y = (int) event.getY();
        // The first event while idle at the top only records the start y and enters READY; the
        // else-if chain means this same event is not checked for a pull. Every event still reaches
        // ListView at the end, so the list keeps scrolling normally.
        if (atTop && state == State.IDLE) {
            touchStartY = y;
            state = State.READY;
            Log.d("pullListView", "to Ready");
        } else if (state == State.READY) {
            if (action == MotionEvent.ACTION_UP) {
                state = State.IDLE;
                Log.d("pullListView", "to IDLE");
            } else if (y - touchStartY >= touchSlop && atTop && refreshEnable) {
                atTop = false;
                touchStartY = y;
                lastPullY = 0;
                state = State.PULL_HEADER;
                notifyHeaderReady();
                this.setVerticalScrollBarEnabled(false);
            }
        } else if (state == State.PULL_HEADER) {
            if (action == MotionEvent.ACTION_MOVE) {
                int pullY = y - touchStartY;
                setHeaderHeight(pullY, true);
                // Listeners are told only when the pull crosses refreshThreshold compared with the
                // previous move, so each change is reported once and not on every move; lastPullY
                // starts at 0, so a first move already past the threshold reports it.
                if (pullY >= refreshThreshold && lastPullY < refreshThreshold) {
                    notifyHeaderReleaseToRefresh();
                } else if (pullY < refreshThreshold && lastPullY >= refreshThreshold) {
                    notifyHeaderReady();
                }
                lastPullY = pullY;
            } else {
                // Any action other than a move, such as up or cancel, ends the pull. A header
                // still at 0 returns to IDLE at once; otherwise the shrink animation runs and its
                // end picks refresh or idle from the released height.
                this.setVerticalScrollBarEnabled(true);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
                if (params.height <= 0) {
                    setHeaderHeight(0, true);
                    state = State.IDLE;
                    Log.d("pullListView", "to IDLE");
                    notifyHeaderIdle();
                } else {
                    state = State.ROLLBACK;
                    // Example: a release at 100 px shrinks to 60 and then refreshes; a release at
                    // 40 px shrinks to 0 and goes idle.
                    HeaderShrinkAnimation shrinkDownAni = new HeaderShrinkAnimation(params.height, true);
                    shrinkDownAni.setDuration(animationDuration);
                    this.startAnimation(shrinkDownAni);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      // With interception on, both the list and gestureDetector must agree.
      if( interceptEvent == true ){
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
      } else {
        return super.onInterceptTouchEvent(ev) ;
      }
    }

    /**
     * Animates the header back after refreshing.
     */
    public void finishRefresh() {
        // Does nothing outside REFRESH, so a call during a pull or a rollback, or a second call,
        // has no effect.
        if (state == State.REFRESH) {
            state = State.ROLLBACK;
            notifyHeaderRollback();
            // The final shrink waits refreshDelay ms and starts from the current header height,
            // which after a normal refresh equals refreshThreshold and so is not above it; the
            // animation therefore goes to 0 and ends in IDLE. scrollToTop is false, so the list
            // position is kept.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
                    HeaderShrinkAnimation shrinkAni = new HeaderShrinkAnimation(params.height, false);
                    shrinkAni.setDuration(animationDuration);
                    PullListView2.this.startAnimation(shrinkAni);
                }
            }, refreshDelay);

            //这里先强制显示，等到onScroll中再判断具体要不要显示
            hasMore = true;
            // hasMore is forced true together with showing the footer, so the next onScroll near
            // the bottom can trigger a load again after a refresh.
            showMoreFooter();
        }
    }

    /**
     * Hides the footer and stops loading more.
     */
    public void finishLoadMore() {
        // Sets the state to IDLE whatever it was before, and leaves hasMore false with the footer
        // at 0 height; no further load starts until setHasMore(true) or finishRefresh sets hasMore
        // again.
        hasMore = false;
        state = State.IDLE;
        AbsListView.LayoutParams params2 = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
        params2.height = 0;
        moreFooterView.setLayoutParams(params2);
        if (moreStateListener != null) {
            moreStateListener.onFooterHidden(moreFooterView);
        }
    }

    public void setPullScrollListener(PullScrollListener pullScrollListener) {
        this.pullScrollListener = pullScrollListener;
    }

    /**
     * Each notify method does nothing without its listener and passes the header or footer view to
     * it.
     */
    protected void notifyHeaderIdle() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderIdle(refreshHeaderView);
        }
    }

    protected void notifyHeaderReady() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderReady(refreshHeaderView);
        }
    }

    protected void notifyHeaderReleaseToRefresh() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderReleaseToRefresh(refreshHeaderView);
        }
    }

    protected void notifyHeaderRefreshing() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderRefreshing(refreshHeaderView);
        }
    }

    protected void notifyHeaderRollback() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderRollback(refreshHeaderView);
        }
    }

    //显示footer
    protected void showMoreFooter() {
        AbsListView.LayoutParams params2 = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
        params2.height = moreFooterHeight;
        moreFooterView.setLayoutParams(params2);

        if (moreStateListener != null) {
            moreStateListener.onFooterShown(moreFooterView);
        }
    }

    protected void notifyMoreLoading() {
        if (moreStateListener != null) {
            moreStateListener.onFooterLoading(moreFooterView);
        }
    }

    /**
     * Animation class that shrinks the header from its start height. If the start height is at most
     * <code>refreshThreshold</code>, shrinks to 0; otherwise shrinks to <code>refreshThreshold</code>
     * and starts refreshing when done.
     */
    private class HeaderShrinkAnimation extends Animation {
        private int startHeight;
        /**
         * Last height applied by applyTransformation; onAnimationEnd writes it back to the header
         * and uses it to choose between REFRESH and IDLE.
         */
        private int currentHeight;
        private int targetHeight;
        private int heightDelta;
        /**
         * Passed to setHeaderHeight on every frame; true jumps the list to position 0 while the
         * header shrinks.
         */
        private boolean scrollToTop;

        public HeaderShrinkAnimation(int startHeight, boolean scrollToTop) {
            this.startHeight = startHeight;
            this.scrollToTop = scrollToTop;
            currentHeight = startHeight;

            if (startHeight <= refreshThreshold)
                targetHeight = 0;
            else
                targetHeight = refreshThreshold;
            // Zero or negative: from 100 it is -40, from 40 it is also -40, and from 60 after a
            // refresh it is -60.
            heightDelta = targetHeight - startHeight;
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PullListView2.this.clearAnimation();
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
                    params.height = currentHeight;
                    refreshHeaderView.setLayoutParams(params);

                    // A positive final height means the shrink stopped at refreshThreshold, so the
                    // list enters REFRESH. Without a refreshListener, finishRefresh is posted
                    // after 1000 ms, so the header still rolls back.
                    if (currentHeight > 0) {
                        state = State.REFRESH;
                        notifyHeaderRefreshing();

                        if (refreshListener != null)
                            refreshListener.onRefresh();
                        else {
                            // If no listener is set, we just finish refreshing after 1 second
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishRefresh();
                                }
                            }, 1000);
                        }
                    } else {
                        state = State.IDLE;
                        Log.d("pullListView", "to IDLE");
                        notifyHeaderIdle();
                    }
                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear step from startHeight: a shrink from 100 to 60 gives 80 at interpolatedTime
            // 0.5. The int cast truncates toward zero.
            currentHeight = (int) (startHeight + heightDelta * interpolatedTime);
            setHeaderHeight(currentHeight, scrollToTop);
        }
    }

    /**
     * Sets the header height, clamped to [0, {@code maxHeaderHeight}], and scrolls to top if
     * {@code scrollToTop} is true.
     */
    private void setHeaderHeight(int bottomPadding, boolean scrollToTop) {
        // A finger moved above the start point gives a negative value, which is clamped to a 0 px
        // header; layout params are reapplied only when the height actually changes.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
        if (bottomPadding > maxHeaderHeight)
            bottomPadding = maxHeaderHeight;
        if (bottomPadding < 0)
            bottomPadding = 0;
        if (params.height != bottomPadding) {
            params.height = bottomPadding;
            refreshHeaderView.setLayoutParams(params);
        }
        // Jumps to position 0 on each call, including every move during a pull.
        if (scrollToTop)
            setSelection(0);
    }

    /**
     * Header phases: idle, ready while pulling below the threshold, release-to-refresh at or above
     * it, refreshing, and rollback after finishRefresh.
     */
    public interface RefreshStateListener {

        public void onHeaderIdle(View refreshHeaderView);

        public void onHeaderReady(View refreshHeaderView);

        public void onHeaderReleaseToRefresh(View refreshHeaderView);

        public void onHeaderRefreshing(View refreshHeaderView);

        public void onHeaderRollback(View refreshHeaderView);
    }

    /**
     * shown comes from showMoreFooter, loading from a load-more trigger in onScroll, and hidden
     * from finishLoadMore.
     */
    public interface MoreStateListener {

        public void onFooterShown(View moreFooterView);
        public void onFooterLoading(View moreFooterView);
        public void onFooterHidden(View moreFooterView);
    }

    public interface RefreshListener {
        public void onRefresh();
    }

    public interface MoreListener {
        public void onLoadMore();
    }

    public interface PullScrollListener {
        public void onPullScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);

    }

    /**
     * Consulted in onScroll just before a load-more; returning false cancels the load and clears
     * hasMore.
     */
    public interface HasMoreListener {
        public boolean canLoadMore(View moreFooterView);
    }
}
