/*
 * Adds pull-down-to-refresh and pull-up-to-load-more to a ListView, driven by one PullListState
 * machine. onScroll records whether the first or last row is on screen. onTouchEvent uses those
 * flags to move from IDLE through READY into PULL_HEADER or PULL_FOOTER, resizing the refresh
 * header or more footer to follow the finger. On release, a roll-back animation shrinks that view
 * to 0 (back to IDLE) or to PULL_THRESHOLD, which enters REFRESH or MORE and asks the listener for
 * data. Callers finish with successRefresh, failRefresh, successMore or failMore. init must run
 * first.
 */
package com.zalbevia.student.view.pulllistview;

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
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Sizes in dp until init converts PULL_THRESHOLD, PULL_MAXSIZE and PULL_MIN to pixels in
     * place. PULL_THRESHOLD is the pull distance that arms a refresh or load and the height the
     * view rests at while loading; PULL_MAXSIZE caps the header and footer height; PULL_MIN is the
     * finger travel that turns READY into a pull.
     */
    public int PULL_THRESHOLD = 60;
    public int PULL_MAXSIZE = 160;
    public int PULL_MIN = 5;
    /**
     * ROLLBACK_TIME is the duration in milliseconds of each roll-back animation; STUCK_TIME is how
     * many milliseconds the success or fail view stays before rolling back.
     */
    public int ROLLBACK_TIME = 400;
    public int STUCK_TIME = 500;
    /**
     * When both ends of the list are visible at once, as in a short or empty list, true keeps only
     * the top end active so a pull can only refresh; false keeps only the bottom end.
     */
    private boolean showRefreshFirst = true;

    public boolean isInterceptEvent() {
        return interceptEvent;
    }

    public void setInterceptEvent(boolean interceptEvent) {
        this.interceptEvent = interceptEvent;
    }

    private Activity activity;
    private View refreshHeaderView;
    private View moreFooterView;
    private Handler handler;
    /**
     * Both are set by onScroll from the visible range; after onScroll runs, at most one of the two
     * is true.
     */
    private boolean isFirstItemShow;
    private boolean isLastItemShow;
    /**
     * True stops the bottom end from counting as visible, so no load-more pull can start; set
     * through setNoMore.
     */
    private boolean isNoMore;
    private boolean isAlwaysShowMore;
    /**
     * startY is the finger's y where the current READY or pull phase began; lastOffset is the
     * previous pull distance, compared with the new one to detect threshold crossings.
     */
    private volatile int startY;
    private volatile int lastOffset;
    private boolean isRefreshEnable = true;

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

    private RefreshListener refreshListener;

    public MoreListener getMoreListener() {
        return moreListener;
    }

    public void setMoreListener(MoreListener moreListener) {
        this.moreListener = moreListener;
    }

    private MoreListener moreListener;

    public View getRefreshHeaderView() {
        return refreshHeaderView;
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
        // Disabling also collapses the footer through setNoMore, and enabling restores its height;
        // both need moreFooterView from init.
        this.setNoMore(!isMoreEnable);
    }

    private boolean isMoreEnable = true;


    public View getMoreFooterView() {
        return moreFooterView;
    }

    private RefreshStateListener refreshStateListener;
    private MoreStateListener moreStateListener;

    public void setRefreshStateListener(RefreshStateListener refreshStateListener) {
        this.refreshStateListener = refreshStateListener;
        // Reports the idle state at once so the header starts in its idle appearance.
        if (refreshStateListener != null) {
            refreshStateListener.onRefreshIdle(refreshHeaderView);
        }
    }

    public void setMoreStateListener(MoreStateListener moreStateListener) {
        this.moreStateListener = moreStateListener;
        if (moreStateListener != null) {
            moreStateListener.onMoreIdle(moreFooterView);
        }
    }

    /**
     * IDLE and READY wait for a pull; PULL_HEADER and PULL_FOOTER follow the finger; ROLLBACK
     * covers the animation and the pause after a result; REFRESH and MORE wait for the caller's
     * result; ALWAYS_MORE is an automatic load started by scrolling to the end.
     */
    private enum PullListState {
        IDLE, READY, PULL_HEADER, PULL_FOOTER, ROLLBACK, REFRESH, MORE, ALWAYS_MORE;
    }

    private PullListState pullListState;

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; with density 2.0, 60 dp gives
     * 120.5, so 120 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 添加headerView，footerView
     *
     * @param headerView        列表头
     * @param refreshHeaderView 刷新的头部布局
     * @param footerView        列表尾
     * @param moreFooterView    加载到部布局
     */
    public void init(Activity activity, View headerView, View refreshHeaderView, View footerView, View moreFooterView, boolean isAlwaysShowMore) {
        this.activity = activity;
        this.isAlwaysShowMore = isAlwaysShowMore;
        // Handler on the calling thread's looper; every delayed roll-back and every fallback
        // result below is posted to it.
        handler = new Handler();
        this.pullListState = PullListState.IDLE;
        // With density 2.0, the defaults 60, 160 and 5 dp become 120, 320 and 10 px.
        PULL_THRESHOLD = dp2px(activity, PULL_THRESHOLD);
        PULL_MAXSIZE = dp2px(activity, PULL_MAXSIZE);
        PULL_MIN = dp2px(activity, PULL_MIN);
        // Only headerView is added to the list; refreshHeaderView gets FrameLayout params of
        // height 0, the type setHeaderHeight casts them to, and is grown from there.
        if (refreshHeaderView != null) {
            this.refreshHeaderView = refreshHeaderView;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            this.refreshHeaderView.setLayoutParams(layoutParams);
            setHeaderHeight(0, false);
            addHeaderView(headerView, null, false);
        }
        if (moreFooterView != null) {
            this.moreFooterView = moreFooterView;
            // With isAlwaysShowMore the footer keeps its natural height and loads start from
            // onScroll; otherwise it starts collapsed and only a pull opens it.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isAlwaysShowMore ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
            this.moreFooterView.setLayoutParams(layoutParams);
            if (!isAlwaysShowMore) {
                setFooterHeight(0, false);
            }
            addFooterView(footerView, null, false);
        }
        // Reports a scroll only when the move is mostly vertical: the vertical distance minus 1
        // must reach the horizontal one, so dy 5, dx 4 passes but dy 4, dx 4 does not.
        gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return Math.abs(distanceY) - 1 >= Math.abs(distanceX);
            }
        });
        // This listener keeps isFirstItemShow and isLastItemShow current; a later
        // setOnScrollListener call would replace it, so outside code should use
        // setPullScrollListener.
        setOnScrollListener(this);
    }

    /**
     * totalItemCount includes header and footer rows. Example: first 0, visible 5, total 5 makes
     * both ends visible, and showRefreshFirst then keeps one; an empty list marks both ends
     * visible before that choice.
     */
    @Override
    public final void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastiItem = firstVisibleItem + visibleItemCount;
        if (totalItemCount > 0) {
            if (firstVisibleItem == 0) {
                isFirstItemShow = true;
            } else {
                isFirstItemShow = false;
            }
            // For example, first 10 plus visible 6 gives 16, which reaches a total of 16, so the
            // last row is on screen.
            if (lastiItem >= totalItemCount && !this.isNoMore) {
                isLastItemShow = true;
            } else {
                isLastItemShow = false;
            }
        } else {
            isFirstItemShow = true;
            isLastItemShow = true;
        }
        if (isFirstItemShow && isLastItemShow) {
            if (showRefreshFirst) {
                isLastItemShow = false;
            } else {
                isFirstItemShow = false;
            }
        }
        // In always-show mode the bottom never arms a pull; reaching it starts a load directly,
        // but only from IDLE, so a load already running is not requested twice.
        if (isAlwaysShowMore && isLastItemShow) {
            isLastItemShow = false;
            if (pullListState == PullListState.IDLE && isMoreEnable && !isNoMore) {
                pullListState = PullListState.ALWAYS_MORE;
                setLoadingMoreView();
                if (moreListener != null) {
                    moreListener.requestMore();
                } else {
                    // With no MoreListener the load completes itself after one second through
                    // successMore, which takes ALWAYS_MORE back to IDLE.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            successMore();
                        }
                    }, 1000);
                }
            }
        }
        if (pullScrollListener != null) {
            pullScrollListener.onPullScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Scrolling state
     * <p/>
     * public static final int SCROLL_STATE_IDLE = 0;
     * public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
     * public static final int SCROLL_STATE_FLING = 2;
     */
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 根据是否在顶部，判断是否刷新，从而开始curY
     * 在底部的情况
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Each event runs one branch of the state machine, and the event is always passed on to
        // ListView so normal scrolling continues. The event that moves IDLE to READY is used only
        // to record startY.
        int action = ev.getAction();
        int offsetY = (int) ev.getY();
        if ((isLastItemShow || isFirstItemShow) && (pullListState == PullListState.IDLE)) {
            startY = offsetY;
            pullListState = PullListState.READY;
            Log.d("pullListView", "to Ready");
        } else if (pullListState == PullListState.READY) {
            if (action != MotionEvent.ACTION_UP) {
                // A downward move of at least PULL_MIN at the top starts a header pull; an upward
                // move of the same size at the bottom starts a footer pull. Both reset startY so
                // the pulled height is measured from here, and hide the scrollbar while pulling.
                if (offsetY - startY >= PULL_MIN && isFirstItemShow && isRefreshEnable) {
                    pullListState = PullListState.PULL_HEADER;
                    readyRefreshView();
                    startY = offsetY;
                    lastOffset = 0;
                    setVerticalScrollBarEnabled(false);
                } else if (startY - offsetY >= PULL_MIN && isLastItemShow && isMoreEnable) {
                    pullListState = PullListState.PULL_FOOTER;
                    readyMoreView();
                    startY = offsetY;
                    lastOffset = 0;
                    setVerticalScrollBarEnabled(false);
                }
            } else {
                // Lifting the finger before either pull starts returns to IDLE with nothing shown.
                pullListState = PullListState.IDLE;
                Log.d("pullListView", "to IDLE");
            }
        } else if (pullListState == PullListState.PULL_HEADER) {
            if (action == MotionEvent.ACTION_MOVE) {

                // Callbacks fire once per threshold crossing, tracked with lastOffset: with a
                // threshold of 120 px, moving 100 then 130 fires onCanRefresh once, and back to
                // 110 fires onRefreshReady.
                int distance = offsetY - startY;
                if (distance >= PULL_THRESHOLD && lastOffset < PULL_THRESHOLD) {
                    setPullRefreshView();
                } else if (distance < PULL_THRESHOLD && lastOffset >= PULL_THRESHOLD) {
                    readyRefreshView();
                }
                // setHeaderHeight clamps the height to 0..PULL_MAXSIZE, and true moves the list to
                // its first row so the growing header stays in view.
                setHeaderHeight(distance, true);
                lastOffset = distance;
            } else {
                // Any action other than a move, such as a lift or cancel, ends the pull here.
                setVerticalScrollBarEnabled(true);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
                if (layoutParams.height <= 0) {//未下拉
                    pullListState = PullListState.IDLE;
                    Log.d("pullListView", "to IDLE");
                    idleRefreshView();
                    setHeaderHeight(0, true);
                } else {//回弹，超过阈点时刷新
                    // Releasing at 80 px with a threshold of 120 rolls back to 0 and ends in IDLE;
                    // releasing at 150 px rolls back to 120, and the animation's end starts the
                    // refresh.
                    pullListState = PullListState.ROLLBACK;
                    HeaderRollAnimation animation = new HeaderRollAnimation(layoutParams.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }
        } else if (pullListState == PullListState.PULL_FOOTER) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Measured upward, so the footer grows as the finger rises above startY.
                int distance = startY - offsetY;
                if (distance >= PULL_THRESHOLD && lastOffset < PULL_THRESHOLD) {
                    setPullMoreView();
                } else if (distance < PULL_THRESHOLD && lastOffset >= PULL_THRESHOLD) {
                    readyMoreView();
                }
                setFooterHeight(distance, true);
                lastOffset = distance;
            } else {
                setVerticalScrollBarEnabled(true);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
                if (layoutParams.height <= 0) {
                    setFooterHeight(0, true);
                    pullListState = PullListState.IDLE;
                    Log.d("pullListView", "to IDLE");

                    readyMoreView();
                } else {
                    // As for the header: released below PULL_THRESHOLD the footer rolls to 0 with
                    // no load, otherwise it settles at PULL_THRESHOLD and the animation's end
                    // starts the load.
                    pullListState = PullListState.ROLLBACK;
                    FooterRollAnimation animation = new FooterRollAnimation(layoutParams.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean interceptEvent = false;//是否拦截触摸事件

    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptEvent) {
            // The non-short-circuit & feeds every event to the gesture detector even when ListView
            // declines; the list then intercepts only when ListView wants to and the move is
            // mainly vertical.
            return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


    /**
     * Starts a refresh without a touch: the header is set straight to 1.2 times PULL_THRESHOLD,
     * bypassing the clamp in setHeaderHeight. With a threshold of 120 px it starts at 144, rolls
     * back to 120, and the animation's end enters REFRESH.
     */
    public void startRefresh() {
        readyRefreshView();
        setPullRefreshView();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
        layoutParams.height = (int) (PULL_THRESHOLD * 1.2);//下拉到阈点的倍数
        refreshHeaderView.setLayoutParams(layoutParams);
        pullListState = PullListState.ROLLBACK;
        HeaderRollAnimation animation = new HeaderRollAnimation(layoutParams.height, false);
        animation.setDuration(ROLLBACK_TIME);
        startAnimation(animation);
    }

    /**
     * Acts only in REFRESH, so a late or repeated call does nothing. It shows the success view,
     * then after STUCK_TIME rolls the header from its current height, normally PULL_THRESHOLD,
     * down to 0, where the animation sets IDLE.
     */
    public void successRefresh() {
        if (pullListState == PullListState.REFRESH) {
            pullListState = PullListState.ROLLBACK;
            // A refresh reopens load-more by clearing isNoMore and restoring the footer's natural
            // height.
            if (moreFooterView != null) {
                setNoMore(false);
            }
            setRefreshFinishView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
                    HeaderRollAnimation animation = new HeaderRollAnimation(layoutParams.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }, STUCK_TIME);
        }
    }

    /**
     * Same path as successRefresh but shows the fail view and leaves isNoMore as it was.
     */
    public void failRefresh() {
        if (pullListState == PullListState.REFRESH) {
            pullListState = PullListState.ROLLBACK;
            setRefreshFailView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
                    HeaderRollAnimation animation = new HeaderRollAnimation(layoutParams.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }, STUCK_TIME);
        }
    }


    /**
     * From MORE, shows the finish view and rolls the footer back after STUCK_TIME. From
     * ALWAYS_MORE, where the footer never changed height, it only returns to IDLE and reports
     * idle. In any other state it does nothing.
     */
    public void successMore() {
        if (pullListState == PullListState.MORE) {
            pullListState = PullListState.ROLLBACK;
            setMoreFinishView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
                    FooterRollAnimation animation = new FooterRollAnimation(layoutParams.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }, STUCK_TIME);
        } else if (pullListState == PullListState.ALWAYS_MORE) {
            pullListState = PullListState.IDLE;
            idleMoreView();
        }
    }

    /**
     * True collapses the footer to 0 and forces IDLE, so a pending successMore or failMore then
     * does nothing; false gives the footer its natural height back. Needs moreFooterView from
     * init.
     */
    public void setNoMore(boolean noMore) {
        isNoMore = noMore;
        if (!noMore) {
            ViewGroup.LayoutParams layoutParams = moreFooterView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            moreFooterView.setLayoutParams(layoutParams);
        } else {
            pullListState = PullListState.IDLE;
            ViewGroup.LayoutParams layoutParams = moreFooterView.getLayoutParams();
            layoutParams.height = 0;
            moreFooterView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Mirrors successMore, showing the fail view instead of the finish view.
     */
    public void failMore() {
        if (pullListState == PullListState.MORE) {
            pullListState = PullListState.ROLLBACK;
            setMoreFailView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
                    FooterRollAnimation animation = new FooterRollAnimation(layoutParams.height, false);
                    animation.setDuration(ROLLBACK_TIME);
                    startAnimation(animation);
                }
            }, STUCK_TIME);
        } else if (pullListState == PullListState.ALWAYS_MORE) {
            pullListState = PullListState.IDLE;
            idleMoreView();
        }
    }

    public interface RefreshListener {
        void requestRefresh();
    }

    public interface MoreListener {
        void requestMore();
    }

    public interface PullScrollListener {
        void onPullScroll(int firstVisibleItem,
                          int visibleItemCount, int totalItemCount);
    }

    private PullScrollListener pullScrollListener;

    public void setPullScrollListener(PullScrollListener pullScrollListener) {
        this.pullScrollListener = pullScrollListener;
    }

    /**
     * Animates the refresh header from its current height to 0 when it starts at or below
     * PULL_THRESHOLD, otherwise to PULL_THRESHOLD. The end height decides the outcome: if mCurY is
     * above 0 when the animation ends, a refresh is started.
     */
    private class HeaderRollAnimation extends Animation {
        private int mCurY, mStartY, mEndY, mDeltaY;
        private boolean alwaysTop;

        public HeaderRollAnimation(int startOffset, boolean alwaysTop) {
            mStartY = startOffset;
            this.alwaysTop = alwaysTop;
            mCurY = startOffset;
            if (startOffset <= PULL_THRESHOLD) {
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
                    // The animation runs on the list itself through startAnimation, so it is
                    // detached here. Without a RefreshListener the refresh completes itself after
                    // one second.
                    clearAnimation();
                    if (mCurY > 0) {
                        pullListState = PullListState.REFRESH;
                        setRefreshingView();
                        if (refreshListener != null) {
                            refreshListener.requestRefresh();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    successRefresh();
                                }
                            }, 1000);
                        }
                    }
                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime,
                                                 Transformation t) {
            // From 150 toward 120, half time gives 150 + 0.5 × -30 = 135. The state returns to
            // IDLE only when the height reaches 0 during ROLLBACK; int truncation can bring that a
            // frame or so before the end.
            mCurY = (int) (mStartY + (interpolatedTime * mDeltaY));
            if (mCurY == 0 && pullListState == PullListState.ROLLBACK) {
                Log.d(PullListView.class.getCanonicalName(), "to IDLE");
                pullListState = PullListState.IDLE;
                idleRefreshView();
            }
            setHeaderHeight(mCurY, alwaysTop);
        }
    }

    /**
     * Mirrors HeaderRollAnimation for the footer: it ends at 0 or PULL_THRESHOLD, and a non-zero
     * end height enters MORE and requests more data.
     */
    private class FooterRollAnimation extends Animation {
        private int mCurY, mStartY, mEndY, mDeltaY;
        private boolean alwaysBottom;

        public FooterRollAnimation(int startOffset, boolean alwaysTop) {
            mStartY = startOffset;
            this.alwaysBottom = alwaysTop;
            mCurY = startOffset;
            if (startOffset <= PULL_THRESHOLD) {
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
                    // Without a MoreListener the load completes itself after one second through
                    // successMore.
                    if (mCurY > 0) {
                        pullListState = PullListState.MORE;
                        setLoadingMoreView();
                        if (moreListener != null) {
                            moreListener.requestMore();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    successMore();
                                }
                            }, 1000);
                        }
                    }
                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime,
                                                 Transformation t) {
            // As in the header animation, a footer that reaches 0 during ROLLBACK ends the cycle
            // in IDLE.
            mCurY = (int) (mStartY + (interpolatedTime * mDeltaY));
            if (mCurY == 0 && pullListState == PullListState.ROLLBACK) {
                Log.d("pullListView", "to IDLE");
                pullListState = PullListState.IDLE;
                idleMoreView();
            }
            setFooterHeight(mCurY, alwaysBottom);
        }
    }

    /**
     * These helpers each forward one state change to the RefreshStateListener with the header
     * view, and do nothing when no listener is set.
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
     * Unlike the other state callbacks, this one is posted to the Handler, so the listener runs
     * after the current call, such as an animation frame or successMore, returns.
     */
    protected void idleMoreView() {
        if (moreStateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    moreStateListener.onMoreIdle(moreFooterView);
                }
            });
        }
    }

    protected void readyMoreView() {
        if (moreStateListener != null) {
            moreStateListener.onMoreReady(moreFooterView);
        }
    }

    protected void setPullMoreView() {
        if (moreStateListener != null) {
            moreStateListener.onCanMore(moreFooterView);
        }
    }

    protected void setLoadingMoreView() {
        if (moreStateListener != null) {
            moreStateListener.onStartMore(moreFooterView);
        }
    }

    protected void setMoreFinishView() {
        if (moreStateListener != null) {
            moreStateListener.onMoreSuccess(moreFooterView);
        }
    }

    protected void setMoreFailView() {
        if (moreStateListener != null) {
            moreStateListener.onMoreFail(moreFooterView);
        }
    }


    /**
     * Receives the header view at each refresh state: idle, pulled but below the threshold, past
     * the threshold, refreshing, and the success or fail result.
     */
    public interface RefreshStateListener {
        void onRefreshIdle(View view);

        void onRefreshReady(View view);

        void onCanRefresh(View view);

        void onStartRefresh(View view);

        void onRefreshSuccess(View view);

        void onRefreshFail(View view);
    }

    /**
     * Receives the footer view at each load-more state, in the same order as RefreshStateListener.
     */
    public interface MoreStateListener {
        void onMoreIdle(View view);

        void onMoreReady(View view);

        void onCanMore(View view);

        void onStartMore(View view);

        void onMoreSuccess(View view);

        void onMoreFail(View view);
    }

    /**
     * Clamps offset to 0..PULL_MAXSIZE; at density 2.0, 400 becomes 320. The view is re-laid out,
     * and with alwaysTop moved to the first row, only when the height actually changes.
     */
    private void setHeaderHeight(int offset, boolean alwaysTop) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
        int height = layoutParams.height;
        if (offset > PULL_MAXSIZE) {
            offset = PULL_MAXSIZE;
        }
        if (offset < 0) {
            offset = 0;
        }
        if (height != offset) {
            layoutParams.height = offset;
            refreshHeaderView.setLayoutParams(layoutParams);
            if (alwaysTop)
                setSelection(0);
        }
    }

    /**
     * Uses the same clamp as setHeaderHeight. With alwaysBottom and a non-empty adapter it
     * requests a position past the adapter's count to move the list to its end, even when the
     * height did not change.
     */
    private void setFooterHeight(int offset, boolean alwaysBottom) {
        Log.e("PullListView", offset + ":" + alwaysBottom);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
        int height = layoutParams.height;
        if (offset > PULL_MAXSIZE) {
            offset = PULL_MAXSIZE;
        }
        if (offset <= 0) {
            offset = 0;
        }
        if (height != offset) {
            layoutParams.height = offset;
            moreFooterView.setLayoutParams(layoutParams);
        }
        if (alwaysBottom && getAdapter().getCount() > 0) {
            setSelection(getAdapter().getCount() + 2);
        }
    }
}
