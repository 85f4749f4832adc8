/*
 * A ListView with a pull-down refresh header and a load-more footer that starts by itself, run by
 * a small state machine held in pullListState. onScroll tracks the visible range and, once the
 * list end is near, asks the HasMoreListener and then starts a load through MoreListener.
 * onTouchEvent moves IDLE to READY to PULL_HEADER while the first item shows, sizing the header to
 * the drag distance; on release, HeaderRollAnimation settles the header and on ending enters
 * REFRESH and calls RefreshListener. init must run first, and callers end each load with
 * successRefresh, failRefresh, successMore, failMore or noMore. Visual changes are handed to
 * RefreshStateListener and MoreStateListener.
 */
package com.zalbevia.teacher.view.pulllistview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullListView2 extends ListView implements
        AbsListView.OnScrollListener {
    private GestureDetector gestureDetector;
    private Activity activity;
    private PullListState pullListState;
    private PullScrollListener pullScrollListener;
    /**
     * Y position in pixels where the current pull started; reset when the pull moves into
     * PULL_HEADER so the header grows from zero.
     */
    private volatile int startY;
    /**
     * These sizes start in dp and are converted in place to pixels by init, so after init they
     * hold pixels.
     */
    public int PULL_THRESHOLD = 60;
    public int PULL_MAXSIZE = 160;
    public int PULL_MIN = 5;
    /**
     * Both times are in milliseconds: the length of each roll animation, and how long the success
     * or fail header stays before collapsing.
     */
    public int ROLLBACK_TIME = 400;
    public int STUCK_TIME = 500;
    private int MORE_HEIGHT = 60;
    /**
     * Drag offset from the previous move event, compared with the current one to notice the moment
     * the pull crosses PULL_THRESHOLD in either direction.
     */
    private volatile int lastOffset;
    private MoreListener moreListener;
    private View moreFooterView;
    private View refreshHeaderView;
    private RefreshListener refreshListener;
    private boolean isFirstItemShow;
    private boolean isLastItemShow;
    /**
     * Decides which end wins when both the first and the last item are in view, as with a short
     * list.
     */
    private boolean showRefreshFirst = true;
    private View moreOuterView;
    private RefreshStateListener refreshStateListener;
    private MoreStateListener moreStateListener;
    private boolean isRefreshEnable = true;
    private boolean isMoreEnable = true;
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;
    private boolean hasMore;
    private HasMoreListener hasMoreListener;
    /**
     * When true, onInterceptTouchEvent takes touch events from children only for mainly vertical
     * scrolls.
     */
    private boolean interceptEvent = false;
    /**
     * Set by failMore so onScroll does not retry loading at once; cleared when the user starts
     * scrolling again.
     */
    private boolean moreFailed = false;

    /**
     * Passing false collapses the footer to zero height, so moreFooterView must exist. Passing
     * true only sets the flag, leaving the footer height as it is.
     */
    public void setHasMore(boolean hasMore){
        this.hasMore = hasMore;
        if(!hasMore){
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) moreFooterView
                    .getLayoutParams();
            lp.height = 0;
            moreFooterView.setLayoutParams(lp);
        }
    }

    public void setHasMoreListener(HasMoreListener hasMoreListener) {
        this.hasMoreListener = hasMoreListener;
    }

    /**
     * READY means the list is at the top with a touch seen but no pull yet. ROLLBACK covers any
     * running header animation. REFRESH and MORE last until the caller reports the result.
     */
    private enum PullListState {
        IDLE, READY, PULL_HEADER, PULL_FOOTER, ROLLBACK, REFRESH, MORE
    }

    public boolean isInterceptEvent() {
        return interceptEvent;
    }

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

    /**
     * An optional extra view whose height setFooterHeight changes together with the footer.
     */
    public void setMoreOuterView(View moreOuterView) {
        this.moreOuterView = moreOuterView;
    }

    public boolean isShowRefreshFirst() {
        return showRefreshFirst;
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

    public boolean isFirstItemShow() {
        return isFirstItemShow;
    }

    public boolean isLastItemShow() {
        return isLastItemShow;
    }

    public boolean isRefreshEnable() {
        return isRefreshEnable;
    }

    public void setRefreshEnable(boolean isRefreshEnable) {
        this.isRefreshEnable = isRefreshEnable;
    }

    public boolean isMoreEnable() {
        return isMoreEnable;
    }

    public void setMoreEnable(boolean isMoreEnable) {
        this.isMoreEnable = isMoreEnable;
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

    public PullListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullListView2(Context context) {
        super(context);
    }

    /**
     * Zero for either layout id skips that view; the header is added at zero height so it starts
     * hidden, and the footer is added at MORE_HEIGHT. Neither is selectable.
     */
    public void init(Activity activity, int headerLayoutResId,
                     int footerLayoutResId) {
        setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        this.activity = activity;
        hasMore = true;
        pullListState = PullListState.IDLE;
        // Each call scales these fields by the screen density again.
        PULL_THRESHOLD = dp2px(activity, PULL_THRESHOLD);
        PULL_MAXSIZE = dp2px(activity, PULL_MAXSIZE);
        PULL_MIN = dp2px(activity, PULL_MIN);
        MORE_HEIGHT = dp2px(activity, MORE_HEIGHT);
        if (headerLayoutResId != 0) {
            refreshHeaderView = activity.getLayoutInflater().inflate(
                    headerLayoutResId, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
            refreshHeaderView.setLayoutParams(lp);
            this.addHeaderView(refreshHeaderView, null, false);
        }

        if (footerLayoutResId != 0) {
            moreFooterView = activity.getLayoutInflater().inflate(
                    footerLayoutResId, null);

            AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
            lp1.height = MORE_HEIGHT;
            moreFooterView.setLayoutParams(lp1);
            this.addFooterView(moreFooterView, null, false);
        }

        // Reports true only for scrolls that are mainly vertical
        gestureDetector = new GestureDetector(this.activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        // For example, distanceY 5 and distanceX 3 gives 4 >= 3, which is true;
                        // distanceY 2 and distanceX 2 gives 1 >= 2, which is false.
                        return Math.abs(distanceY) - 1 >= Math.abs(distanceX);
                    }
                });

        setOnScrollListener(this);
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // One past the last visible position, because it is first plus count.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (totalItemCount > 0) {
            if (firstVisibleItem == 0) {
                isFirstItemShow = true;
            } else {
                isFirstItemShow = false;
            }
            // Counts as "last shown" within five positions of the end, so loading starts early:
            // with a total of 30, first 20 and 6 visible, 26 >= 25 is true.
            if (lastVisibleItem >= totalItemCount - 5) {
                isLastItemShow = true;
            } else {
                isLastItemShow = false;
            }
        } else {
            // An empty list counts as showing both ends, and the tie rule below then keeps only
            // one.
            isFirstItemShow = true;
            isLastItemShow = true;
        }
        // Only one end may be active at a time, so a short list either refreshes or loads more,
        // chosen by showRefreshFirst.
        if (isFirstItemShow && isLastItemShow) {
            if (showRefreshFirst) {
                isLastItemShow = false;
            } else {
                isFirstItemShow = false;
            }
        }

        if (isLastItemShow && isMoreEnable) {
            if (hasMore) {
                // Loading starts only from IDLE and not after a failure. hasMoreListener is called
                // without a null check, so it must be set while loading more is enabled.
                if (pullListState == PullListState.IDLE && !moreFailed) {
                    // Asked again every time, so the listener can end paging; a false answer
                    // collapses the footer through noMore.
                    hasMore = hasMoreListener.hasMore(moreFooterView);
                    if (hasMore) {
                        pullListState = PullListState.MORE;
                        setLoadingMoreView();
                        if (moreListener != null) {
                            moreListener.requestMore();
                        }
                    } else {
                        noMore();
                    }
                }
            }
        }
        // Forwarded last, so the listener sees the counts after the state above has been updated.
        if (pullScrollListener != null) {
            pullScrollListener.onPullScroll(firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any drag or fling clears the failure flag, so the next time the end shows a failed load
        // is tried again.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            moreFailed = false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        int y = (int) ev.getY();
        // Any event with the list at the top and idle only records the start Y; the pull itself is
        // judged on later events.
        if (isFirstItemShow && pullListState == PullListState.IDLE) {
            startY = y;
            pullListState = PullListState.READY;
            Log.d("pullListView", "to Ready");
        } else if (pullListState == PullListState.READY) {
            if (action == MotionEvent.ACTION_UP) {
                pullListState = PullListState.IDLE;
                Log.d("pullListView", "to IDLE");
            } else if (y - startY >= PULL_MIN) {
                if (isFirstItemShow && isRefreshEnable) {
                    isFirstItemShow = false;
                    // Restarting from the current Y makes the header height begin at zero instead
                    // of jumping by PULL_MIN.
                    startY = y;
                    lastOffset = 0;
                    pullListState = PullListState.PULL_HEADER;
                    readyRefreshView();
                    setVerticalScrollBarEnabled(false);
                }
            }
        } else if (pullListState == PullListState.PULL_HEADER) {
            if (action == MotionEvent.ACTION_MOVE) {
                // With a threshold of 120 px, dragging to 150 px fires onCanRefresh once, and
                // going back to 100 px fires onRefreshReady once. The header height itself is
                // clamped to PULL_MAXSIZE.
                int offset = y - startY;
                setHeaderHeight(offset, true);
                if (offset >= PULL_THRESHOLD && lastOffset < PULL_THRESHOLD) {
                    setPullRefreshView();
                } else if (offset < PULL_THRESHOLD &&
                        lastOffset >= PULL_THRESHOLD) {
                    readyRefreshView();
                }
                lastOffset = offset;
            } else {
                setVerticalScrollBarEnabled(true);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView
                        .getLayoutParams();
                // A header pulled back to zero skips the animation and goes straight to IDLE.
                if (lp.height <= 0) {
                    setHeaderHeight(0, true);
                    pullListState = PullListState.IDLE;
                    Log.d("pullListView", "to IDLE");
                    idleRefreshView();
                } else {
                    // The animation decides the outcome: above the threshold it stops at the
                    // threshold and refreshes, and at or below it collapses to zero and goes idle.
                    pullListState = PullListState.ROLLBACK;
                    HeaderRollAnimation animation = new HeaderRollAnimation(
                            lp.height, true);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }
        }
        // The list always gets the event too, so normal scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(interceptEvent){
            // The non-short-circuit & makes the gesture detector see every event, keeping its
            // state current even when the list does not want to intercept.
            return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Opens the header to 1.2 times the threshold and animates it back: with a threshold of 120 px
     * it goes from 144 to 120, and the animation end enters REFRESH and calls requestRefresh.
     */
    public void startRefresh() {
        readyRefreshView();
        setPullRefreshView();
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView
                .getLayoutParams();
        lp.height = (int) (PULL_THRESHOLD * 1.2);
        refreshHeaderView.setLayoutParams(lp);
        pullListState = PullListState.ROLLBACK;
        HeaderRollAnimation animation = new HeaderRollAnimation(
                lp.height, true);
        animation.setDuration(ROLLBACK_TIME);
        startAnimation(animation);
    }

    public void successRefresh() {
        // Ignored unless a refresh is running, so a late or repeated call does nothing.
        if (pullListState == PullListState.REFRESH) {
            pullListState = PullListState.ROLLBACK;
            setRefreshFinishView();
            // The success header stays for STUCK_TIME before collapsing. The header sits at
            // PULL_THRESHOLD after the opening animation, which is not above the threshold, so
            // this animation ends at zero and the state returns to IDLE.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView
                            .getLayoutParams();
                    HeaderRollAnimation animation = new HeaderRollAnimation(
                            lp.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }, STUCK_TIME);
            // New data may have more pages, so paging is enabled again, any failure is cleared and
            // the footer goes back to its normal height.
            hasMore = true;
            moreFailed = false;
            idleMoreView();
        }
    }

    /**
     * Like successRefresh but leaves the paging state alone.
     */
    public void failRefresh() {
        if (pullListState == PullListState.REFRESH) {
            pullListState = PullListState.ROLLBACK;
            setRefreshFailView();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView
                            .getLayoutParams();
                    HeaderRollAnimation animation = new HeaderRollAnimation(
                            lp.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }, STUCK_TIME);
        }
    }

    /**
     * Moves the header height from its start to zero or to PULL_THRESHOLD in steps, and the end
     * height picks the next state.
     */
    private class HeaderRollAnimation extends Animation {
        private int mEndY;
        private int mStartY;
        private int mDeltaY;
        private int mCurY;
        private boolean alwaysTop;

        public HeaderRollAnimation(int startY, boolean okOrFail) {
            mStartY = startY;
            // Chooses whether each frame keeps the list scrolled to its top.
            alwaysTop = okOrFail;
            mCurY = mStartY;
            // A start at or below the threshold collapses the header; anything larger settles at
            // exactly the threshold.
            if (startY <= PULL_THRESHOLD) {
                mEndY = 0;
            } else {
                mEndY = PULL_THRESHOLD;
            }
            mDeltaY = mEndY - mStartY;

            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView
                            .getLayoutParams();
                    // The height from the last frame is written again after clearAnimation so the
                    // header keeps it.
                    lp.height = mCurY;
                    refreshHeaderView.setLayoutParams(lp);
                    if (mCurY > 0) {
                        // A header that stays open means a refresh is running.
                        pullListState = PullListState.REFRESH;
                        setRefreshingView();
                        if (refreshListener != null) {
                            refreshListener.requestRefresh();
                        } else {
                            // Without a refresh listener, the refresh completes by itself after
                            // 1000 ms, so the header does not stay open.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    successRefresh();
                                }
                            }, 1000);
                        }
                    } else {
                        pullListState = PullListState.IDLE;
                        Log.d("pullListView", "to IDLE");
                        idleRefreshView();
                    }
                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime,
                                                 Transformation t) {
            // For example, from 150 to 120 at interpolated time 0.5 gives 150 + 0.5 * -30 = 135.
            mCurY = (int) (mStartY + interpolatedTime * mDeltaY);
            setHeaderHeight(mCurY, alwaysTop);
        }
    }

    /**
     * Does the same for the footer, resizing it through setFooterHeight; an open end enters MORE
     * and calls requestMore, or successMore after 1000 ms when no listener is set.
     */
    private class FooterRollAnimation extends Animation {
        private int mEndY;
        private int mStartY;
        private int mDeltaY;
        private int mCurY;
        private boolean alwaysBottom;

        public FooterRollAnimation(int startY, boolean okOrFail) {
            mStartY = startY;
            alwaysBottom = okOrFail;
            mCurY = mStartY;
            if (startY <= PULL_THRESHOLD) {
                mEndY = 0;
            } else {
                mEndY = PULL_THRESHOLD;
            }
            mDeltaY = mEndY - mStartY;

            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) moreFooterView
                            .getLayoutParams();
                    lp.height = mCurY;
                    moreFooterView.setLayoutParams(lp);
                    if (mCurY > 0) {
                        pullListState = PullListState.MORE;
                        setLoadingMoreView();
                        if (moreListener != null) {
                            moreListener.requestMore();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    successMore();
                                }
                            }, 1000);
                        }
                    } else {
                        pullListState = PullListState.IDLE;
                        Log.d("pullListView", "to IDLE");
                        idleMoreView();
                    }
                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime,
                                                 Transformation t) {
            mCurY = (int) (mStartY + interpolatedTime * mDeltaY);
            setFooterHeight(mCurY, alwaysBottom);
        }
    }

    /**
     * Ignored unless a load is running. Returning to IDLE lets the next scroll near the end start
     * another load.
     */
    public void successMore() {
        if (pullListState == PullListState.MORE) {
            pullListState = PullListState.IDLE;
            idleMoreView();
        }
    }

    /**
     * Unlike successMore, this blocks automatic retries until onScrollStateChanged sees a new
     * scroll.
     */
    public void failMore() {
        if (pullListState == PullListState.MORE) {
            moreFailed = true;
            pullListState = PullListState.IDLE;
            idleMoreView();
        }
    }

    /**
     * Runs in any state and stops automatic loading until successRefresh or setHasMore(true) sets
     * hasMore again. The footer is collapsed before listeners are told.
     */
    public void noMore() {
        hasMore = false;
        pullListState = PullListState.IDLE;
        AbsListView.LayoutParams lp1 = (AbsListView.LayoutParams) moreFooterView
                .getLayoutParams();
        lp1.height = 0;
        moreFooterView.setLayoutParams(lp1);
        if (moreStateListener != null) {
            moreStateListener.onNoMore(moreFooterView);
        }
    }

    public interface PullScrollListener {
        public void onPullScroll(final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount);
    }

    public void setPullScrollListener(PullScrollListener pullScrollListener) {
        this.pullScrollListener = pullScrollListener;
    }

    /**
     * These hooks only pass the header or footer to the state listener, which can be absent, so
     * subclasses can override them to change the views themselves.
     */
    protected void idleRefreshView() {
        if (refreshStateListener != null) {
            refreshStateListener.onRefreshIdle(refreshHeaderView);
        }
    }

    protected void readyRefreshView() {
        if (refreshStateListener != null) {
            refreshStateListener.onRefreshReady(refreshHeaderView);
        }
    }

    protected void setPullRefreshView() {
        if (refreshStateListener != null) {
            refreshStateListener.onCanRefresh(refreshHeaderView);
        }
    }

    protected void setRefreshingView() {
        if (refreshStateListener != null) {
            refreshStateListener.onStartRefresh(refreshHeaderView);
        }
    }

    protected void setRefreshFinishView() {
        if (refreshStateListener != null) {
            refreshStateListener.onRefreshSuccess(refreshHeaderView);
        }
    }

    protected void setRefreshFailView() {
        if (refreshStateListener != null) {
            refreshStateListener.onRefreshFail(refreshHeaderView);
        }
    }

    /**
     * Restores the footer to MORE_HEIGHT, undoing a collapse from noMore or setHasMore(false).
     */
    protected void idleMoreView() {
        if (moreFooterView != null) {
            AbsListView.LayoutParams lp1 = (AbsListView.LayoutParams) moreFooterView
                    .getLayoutParams();
            lp1.height = MORE_HEIGHT;
            moreFooterView.setLayoutParams(lp1);
        }
        if (moreStateListener != null) {
            moreStateListener.onMoreIdle(moreFooterView);
        }
    }

    protected void setLoadingMoreView() {
        if (moreStateListener != null) {
            moreStateListener.onStartMore(moreFooterView);
        }
    }

    /**
     * Called with the footer each time the end of the list comes into view while the list is idle.
     */
    public interface HasMoreListener {
        public boolean hasMore(View moreView);
    }

    /**
     * During a pull, onRefreshReady and onCanRefresh alternate as the drag crosses the threshold.
     * A refresh then gets onStartRefresh, then onRefreshSuccess or onRefreshFail, and
     * onRefreshIdle once the header has collapsed.
     */
    public interface RefreshStateListener {
        public void onRefreshIdle(View refreshHeaderView);

        public void onRefreshReady(View refreshHeaderView);

        public void onCanRefresh(View refreshHeaderView);

        public void onStartRefresh(View refreshHeaderView);

        public void onRefreshSuccess(View refreshHeaderView);

        public void onRefreshFail(View refreshHeaderView);
    }

    /**
     * onStartMore fires when a load begins, onMoreIdle when the footer is restored, and onNoMore
     * after the footer collapses.
     */
    public interface MoreStateListener {
        public void onMoreIdle(View moreView);

        public void onStartMore(View moreView);

        public void onNoMore(View moreView);
    }

    /**
     * The receiver must later call successRefresh or failRefresh, or the list stays in REFRESH.
     */
    public interface RefreshListener {
        public void requestRefresh();
    }

    /**
     * The receiver must later call successMore, failMore or noMore, or the list stays in MORE and
     * starts no further loads.
     */
    public interface MoreListener {
        public void requestMore();
    }

    /**
     * Clamps to the range from 0 to PULL_MAXSIZE and sets layout params only on a change, so
     * unchanged frames do not trigger a new layout.
     */
    private void setHeaderHeight(int newHeight, boolean alwaysTop) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView
                .getLayoutParams();
        if (newHeight > PULL_MAXSIZE) {
            newHeight = PULL_MAXSIZE;
        }
        if (newHeight < 0) {
            newHeight = 0;
        }
        if (lp.height != newHeight) {
            lp.height = newHeight;
            refreshHeaderView.setLayoutParams(lp);
        }
        if (alwaysTop) {
            // Keeps the growing header in view at the top instead of letting the list scroll away
            // from it.
            setSelection(0);
        }
    }

    private void setFooterHeight(int newHeight, boolean alwaysBottom) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) moreFooterView
                .getLayoutParams();
        if (newHeight > PULL_MAXSIZE) {
            newHeight = PULL_MAXSIZE;
        }
        if (newHeight <= 0) {
            newHeight = 0;
        }
        if (lp.height != newHeight) {
            // The outer view is resized only together with an actual change of the footer height.
            if (moreOuterView != null) {
                ViewGroup.LayoutParams lp1 = moreOuterView.getLayoutParams();
                lp1.height = newHeight;
                moreOuterView.setLayoutParams(lp1);
            }
            lp.height = newHeight;
            moreFooterView.setLayoutParams(lp);
        }
        // Keeps the list scrolled to its end while the footer changes size, and only when the
        // adapter has items.
        if (alwaysBottom && getAdapter().getCount() > 0) {
            setSelection(getAdapter().getCount() + 2);
        }
    }
}
