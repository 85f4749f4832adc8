/*
 * A ListView that adds a pull-down refresh header and a footer that loads more on its own once the
 * user scrolls near the end. init inflates both views, converts the dp sizes to pixels and
 * registers the list as its own scroll listener. onScroll tracks which ends are visible and starts
 * a load when the end comes into view. onTouchEvent moves a single shared pullListState through
 * IDLE, READY, PULL_HEADER and ROLLBACK, and HeaderRollAnimation then enters REFRESH and calls the
 * RefreshListener. The caller reports results through successRefresh, failRefresh, successMore,
 * failMore or noMore, which return the state to IDLE and call the optional state listeners so they
 * can restyle the header and footer.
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
import android.widget.ListView;

//可以上下拉动, 刷新和加载更多
public class PullListView2 extends ListView implements AbsListView.OnScrollListener
{
    /**
     * One state covers both ends, so a pull, a refresh and a load-more never run at once.
     * onTouchEvent, onScroll and the animations each change it only from the states they expect.
     */
    private enum PullListState
    {
        IDLE, READY, PULL_HEADER, PULL_FOOTER, ROLLBACK, REFRESH, MORE,
    }

    public interface RefreshListener
    {
        public void requestRefresh();
    }

    public interface MoreListener
    {
        public void requestMore();
    }

    /**
     * Used only by onInterceptTouchEvent while interceptEvent is true, to tell vertical drags from
     * horizontal ones.
     */
    private GestureDetector gestureDetector;
    /**
     * Stays null until init sets it to IDLE.
     */
    private PullListState pullListState;
    /**
     * Set false by noMore or when hasMoreListener returns false, and set true again by
     * successRefresh or setHasMore(true). While it is false, onScroll never starts a load.
     */
    private boolean hasMore;
    private HasMoreListener hasMoreListener;
    private RefreshStateListener refreshStateListener;
    private MoreStateListener moreStateListener;
    private PullScrollListener pullScrollListener;

    public interface PullScrollListener
    {
        void onPullScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface HasMoreListener
    {
        public boolean hasMore(View moreFooterView);
    }

    public interface RefreshStateListener
    {
        public void onRefreshIdle(View refreshHeaderView);

        public void onRefreshReady(View refreshHeaderView);

        public void onCanRefresh(View refreshHeaderView);

        public void onStartRefresh(View refreshHeaderView);

        public void onRefreshSuccess(View refreshHeaderView);

        public void onRefreshFail(View refreshHeaderView);
    }

    public interface MoreStateListener
    {

        public void onMoreIdle(View moreFooterView);

        public void onStartMore(View moreFooterView);

        void onNoMore(View moreFooterView);
    }

    private Activity activity;
    /**
     * These start in dp, and init overwrites them in place with pixel values, so any value read
     * after init is in pixels.
     */
    public int PULL_THRESHOLD = 60;
    public int PULL_MAXSIZE = 160;
    public int PULL_MIN = 5;
    /**
     * Both are in milliseconds. ROLLBACK_TIME is how long the header animation runs, and
     * STUCK_TIME is how long the success or fail header stays before it collapses.
     */
    public int ROLLBACK_TIME = 400;
    public int STUCK_TIME = 500;
    /**
     * Converted to pixels by init. idleMoreView restores the footer to this height after noMore
     * has shrunk it to 0.
     */
    private int MORE_HEIGHT = 60;       //底部Footer高度(dp)
    private View refreshHeaderView;     //下拉刷新view
    private View moreFooterView;        //上拉加载view
    private View moreOuterView;
    /**
     * The y where the current drag phase began. It is reset when PULL_HEADER starts, so the header
     * height counts from that point and not from the first touch.
     */
    private volatile int startY;       //拉动起始坐标
    /**
     * The header offset from the previous MOVE, compared with the new one to spot the moment the
     * drag crosses PULL_THRESHOLD.
     */
    private volatile int lastOffset;   //拉动位移
    /**
     * When a short list shows both ends at once, this decides whether the top is treated as
     * visible (refresh) or the bottom (load-more).
     */
    private boolean showRefreshFirst = true;
    private boolean isRefreshEnable = true;
    private boolean isMoreEnable = true;
    private RefreshListener refreshListener;
    private MoreListener moreListener;

    private boolean isFirstItemShow;
    private boolean isLastItemShow;

    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;

    private boolean interceptEvent = false;
    /**
     * Set by failMore so that reaching the end again does not retry at once. onScrollStateChanged
     * clears it when a new scroll or fling begins.
     */
    private boolean moreFailed = false;


    public PullListView2(Context context)
    {
        super(context);
    }

    public PullListView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PullListView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Rounds to the nearest pixel. For example, 60 dp at density 2.0 gives 120.5, which becomes
     * 120, and at density 1.5 gives 90.5, which becomes 90.
     */
    public static int dp2px(Context context, float dp)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Casts the footer's layout params, so init must already have created moreFooterView. Passing
     * true does not restore the footer height; idleMoreView does that.
     */
    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
        if (!hasMore)
        {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
            layoutParams.height = 0;
            moreFooterView.setLayoutParams(layoutParams);
        }
    }

    public void setHasMoreListener(HasMoreListener listener)
    {
        this.hasMoreListener = listener;
    }

    public boolean isInterceptEvent()
    {
        return interceptEvent;
    }

    public void setInterceptEvent(boolean interceptEvent)
    {
        this.interceptEvent = interceptEvent;
    }

    public int getTotalItemCount()
    {
        return totalItemCount;
    }

    public int getFirstVisibleItem()
    {
        return firstVisibleItem;
    }

    public int getLastVisibleItem()
    {
        return lastVisibleItem;
    }


    public View getMoreOuterView()
    {
        return moreOuterView;
    }

    public void setMoreOuterView(View moreOuterView)
    {
        this.moreOuterView = moreOuterView;
    }

    public boolean isShowRefreshFirst()
    {
        return showRefreshFirst;
    }

    public void setShowRefreshFirst(boolean showRefreshFirst)
    {
        this.showRefreshFirst = showRefreshFirst;
    }

    public RefreshListener getRefreshListener()
    {
        return refreshListener;
    }

    public void setRefreshListener(RefreshListener refreshListener)
    {
        this.refreshListener = refreshListener;
    }

    public MoreListener getMoreListener()
    {
        return moreListener;
    }

    public void setMoreListener(MoreListener moreListener)
    {
        this.moreListener = moreListener;
    }

    public View getRefreshHeaderView()
    {
        return refreshHeaderView;
    }

    public void setRefreshHeaderView(View refreshHeaderView)
    {
        this.refreshHeaderView = refreshHeaderView;
    }

    public boolean isFirstItemShow()
    {
        return isFirstItemShow;
    }

    public boolean isLastItemShow()
    {
        return isLastItemShow;
    }

    public boolean isRefreshEnable()
    {
        return isRefreshEnable;
    }

    public void setRefreshEnable(boolean refreshEnable)
    {
        isRefreshEnable = refreshEnable;
    }

    public boolean isMoreEnable()
    {
        return isMoreEnable;
    }

    public void setMoreEnable(boolean moreEnable)
    {
        isMoreEnable = moreEnable;
    }

    public View getMoreFooterView()
    {
        return moreFooterView;
    }

    public void setMoreFooterView(View moreFooterView)
    {
        this.moreFooterView = moreFooterView;
    }

    public RefreshStateListener getRefreshStateListener()
    {
        return refreshStateListener;
    }

    public void setRefreshStateListener(RefreshStateListener refreshStateListener)
    {
        this.refreshStateListener = refreshStateListener;
    }

    public void setMoreStateListener(MoreStateListener moreStateListener)
    {
        this.moreStateListener = moreStateListener;
    }

    /**
     * Must run once before the list is used, because the constructors set no state. A layout id of
     * 0 skips that view. The header starts at height 0 so it is hidden, while the footer starts at
     * MORE_HEIGHT so it shows.
     */
    public void init(Activity ctx, int refreshLayoutId, int moreLayoutId)
    {
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        activity = ctx;
        hasMore = true;
        pullListState = PullListState.IDLE;
        PULL_THRESHOLD = dp2px(activity, PULL_THRESHOLD);
        PULL_MAXSIZE = dp2px(activity, PULL_MAXSIZE);
        PULL_MIN = dp2px(activity, PULL_MIN);
        MORE_HEIGHT = dp2px(activity, MORE_HEIGHT);

        if (refreshLayoutId != 0)
        {

            refreshHeaderView = activity.getLayoutInflater().inflate(refreshLayoutId, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            refreshHeaderView.setLayoutParams(param);
            // Added as a non-selectable header, so it takes list position 0, which setHeaderHeight
            // scrolls back to.
            this.addHeaderView(refreshHeaderView, null, false);

        }
        if (moreLayoutId != 0)
        {

            moreFooterView = activity.getLayoutInflater().inflate(moreLayoutId, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            param.height = MORE_HEIGHT;
            moreFooterView.setLayoutParams(param);
            this.addFooterView(moreFooterView, null, false);

        }
        gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // Returns true only when the vertical movement beats the horizontal by at least 1
                // px. For example, dy 10 and dx 8 gives 9 >= 8, which is true, while dy 5 and dx 5
                // gives 4 >= 5, which is false.
                return Math.abs(distanceY) - 1 >= Math.abs(distanceX);
            }
        });//用来避免横向滑动
        // The list listens to its own scroll events. Outside code gets the same numbers through
        // PullScrollListener, because onScroll is final.
        this.setOnScrollListener(this);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.firstVisibleItem = firstVisibleItem;
        // Exclusive bound, one past the last visible position. For example, first 3 with 5 visible
        // gives 8.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (totalItemCount > 0)
        {
            if (firstVisibleItem == 0)
            {
                isFirstItemShow = true;
            } else
            {
                isFirstItemShow = false;
            }
            // Counts as the end when within 5 positions of the total. For example, total 30 with
            // first 20 and 5 visible gives 25 >= 25, which is true, so loading starts before the
            // real last row shows.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 5)
            {
                isLastItemShow = true;
            } else
            {
                isLastItemShow = false;
            }
        } else
        {
            //容器内count=0时需特殊处理
            isFirstItemShow = true;
            isLastItemShow = true;
        }
        // A short list can show both ends at once, and only one of them may act on it.
        if (isFirstItemShow && isLastItemShow)
        {
            //刷新和加载更多只选一个
            if (showRefreshFirst)
            {
                //显示刷新, 不显示加载更多
                isLastItemShow = false;
            } else
            {
                isFirstItemShow = false;
            }
        }
        if (isLastItemShow)
        {
            // Load-more starts from scrolling alone, with no pull. It needs an idle state so it
            // cannot overlap a refresh or an earlier load.
            if (isMoreEnable && hasMore && pullListState == PullListState.IDLE && !moreFailed)
            {
                // hasMoreListener is called without a null check, so it must be set whenever
                // load-more is enabled and the end can come into view.
                hasMore = hasMoreListener.hasMore(moreFooterView);
                if (hasMore)
                {
                    pullListState = PullListState.MORE;
                    setLoadingMoreView();
                    if (moreListener != null)
                    {
                        moreListener.requestMore();
                    }
                } else
                {
                    noMore();
                }
            }
        }
        if (pullScrollListener != null)
        {
            pullScrollListener.onPullScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any scroll or fling that starts clears the failed flag, so the next time the end is
        // reached a new load is tried.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            moreFailed = false;
        }
    }

    /**
     * Every event is handed on to super at the end, so the list still scrolls normally while the
     * pull state changes.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int y = ((int) event.getY());

        // The first event of any kind that arrives while the top is visible and the state is IDLE
        // becomes the start of a possible pull.
        if (isFirstItemShow && pullListState == PullListState.IDLE)
        {
            //空闲状态进入准备状态
            startY = y;
            pullListState = PullListState.READY;
            Log.d("pullListView", "to Ready");
        } else if (pullListState == PullListState.READY)
        {
            if (action == MotionEvent.ACTION_UP)
            {
                pullListState = PullListState.IDLE;
                Log.d("pullListView", "to IDLE");
            } else if (y - startY >= PULL_MIN
                    && isFirstItemShow && isRefreshEnable)
            {
                //准备状态受到向下拉动则进入header准备状态
                isFirstItemShow = false;
                startY = y;
                lastOffset = 0;
                pullListState = PullListState.PULL_HEADER;
                readyRefreshView();

                setVerticalScrollBarEnabled(false);

            }
        } else if (pullListState == PullListState.PULL_HEADER)
        {
            if (action == MotionEvent.ACTION_MOVE)
            {
                // 处于header准备状态, 随move动作移动header高度;
                int offset = y - startY;
                // The height is clamped inside setHeaderHeight, and setSelection(0) keeps the
                // growing header pinned at the top.
                setHeaderHeight(offset, true);
                if (offset >= PULL_THRESHOLD
                        && lastOffset < PULL_THRESHOLD)
                {
                    //即将刷新状态, 用于确保只触发一次setPullRefreshView()
                    setPullRefreshView();

                } else if (offset < PULL_THRESHOLD
                        && lastOffset >= PULL_THRESHOLD)
                {
                    //由即将刷新回到准备刷新
                    readyRefreshView();
                }
                lastOffset = offset;
            } else
            {
                //滑动状态的up触发rollback, 并定向到refresh或显示idle状态
                setVerticalScrollBarEnabled(true);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
                // A header already at 0 needs no animation, so the state goes straight to IDLE.
                if (lp.height <= 0)
                {
                    setHeaderHeight(0, true);
                    pullListState = PullListState.IDLE;
                    Log.d("pullListView", "to IDLE");
                    idleRefreshView();
                } else
                {
                    pullListState = PullListState.ROLLBACK;
                    // The animation starts from the current height. It settles at PULL_THRESHOLD,
                    // which starts a refresh, if the height is above the threshold, and at 0,
                    // which means idle, otherwise.
                    HeaderRollAnimation ani = new HeaderRollAnimation(lp.height, true);
                    ani.setDuration(ROLLBACK_TIME);
                    this.startAnimation(ani);
                }
            }
        }

        return super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        if (interceptEvent)
        {
            // Uses the non-short-circuit & so the gesture detector still sees every event. The
            // list intercepts only when both the list and the detector report the gesture.
            return super.onInterceptTouchEvent(e) & gestureDetector.onTouchEvent(e);
        } else
        {
            return super.onInterceptTouchEvent(e);
        }
    }

    /**
     * Starts a refresh from code without a drag. The header is set to 1.2 times the threshold, for
     * example 144 px when the threshold is 120, and the animation shrinks it to 120 and then
     * enters REFRESH. The current state is not checked.
     */
    public void startRefresh()
    {
        readyRefreshView();
        setPullRefreshView();
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
        lp.height = (int) (PULL_THRESHOLD * 1.2);
        refreshHeaderView.setLayoutParams(lp);
        pullListState = PullListState.ROLLBACK;

        HeaderRollAnimation ani = new HeaderRollAnimation(lp.height, true);
        ani.setDuration(ROLLBACK_TIME);
        this.startAnimation(ani);

    }

    /**
     * Ignored unless a refresh is running. The no-argument Handler binds to the calling thread's
     * Looper, so this must be called from the UI thread.
     */
    public void successRefresh()
    {
        if (pullListState == PullListState.REFRESH)
        {
            pullListState = PullListState.ROLLBACK;
            setRefreshFinishView();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
                    // The start height is PULL_THRESHOLD, which is not above the threshold, so the
                    // target is 0, and onAnimationEnd then returns the state to IDLE. Passing
                    // false means the list is not forced back to its top while the header
                    // collapses.
                    HeaderRollAnimation ani = new HeaderRollAnimation(lp.height, false);
                    ani.setDuration(ROLLBACK_TIME);
                    startAnimation(ani);
                }
            }, STUCK_TIME);
            // Fresh data means load-more can run again: the flags are reset and the footer height
            // is restored.
            hasMore = true;
            moreFailed = false;
            idleMoreView();
        }
    }

    /**
     * Same rollback as successRefresh, but the load-more state is left unchanged.
     */
    public void failRefresh()
    {
        if (pullListState == PullListState.REFRESH)
        {
            pullListState = PullListState.ROLLBACK;
            setRefreshFailView();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
                    HeaderRollAnimation ani = new HeaderRollAnimation(lp.height, false);
                    ani.setDuration(ROLLBACK_TIME);
                    startAnimation(ani);
                }
            }, STUCK_TIME);
        }
    }

    /**
     * Ignored unless a load is running. The next onScroll near the end starts another load if
     * hasMore is still true.
     */
    public void successMore()
    {
        if (pullListState == PullListState.MORE)
        {
            pullListState = PullListState.IDLE;
            idleMoreView();
        }
    }

    /**
     * Marks the failure so onScroll waits for a new scroll gesture before it retries.
     */
    public void failMore()
    {
        if (pullListState == PullListState.MORE)
        {
            moreFailed = true;
            pullListState = PullListState.IDLE;
            idleMoreView();
        }
    }

    /**
     * Collapses the footer to 0. hasMore stays false until successRefresh or setHasMore(true).
     */
    public void noMore()
    {
        hasMore = false;
        pullListState = PullListState.IDLE;
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
        lp.height = 0;
        moreFooterView.setLayoutParams(lp);
        if (moreStateListener != null)
        {
            moreStateListener.onNoMore(moreFooterView);
        }
    }

    public void setPullScrollListener(PullScrollListener pullScrollListener)
    {
        this.pullScrollListener = pullScrollListener;
    }

    /**
     * This hook and the similar ones below are protected, so subclasses can override them. By
     * default each passes the header or footer view to the state listener when one is set.
     */
    protected void idleRefreshView()
    {
        if (refreshStateListener != null)
        {
            refreshStateListener.onRefreshIdle(refreshHeaderView);
        }
    }

    protected void readyRefreshView()
    {
        if (refreshStateListener != null)
        {
            refreshStateListener.onRefreshReady(refreshHeaderView);
        }
    }

    protected void setPullRefreshView()
    {
        if (refreshStateListener != null)
        {
            refreshStateListener.onCanRefresh(refreshHeaderView);
        }
    }

    protected void setRefreshingView()
    {
        if (refreshStateListener != null)
        {
            refreshStateListener.onStartRefresh(refreshHeaderView);
        }
    }

    protected void setRefreshFinishView()
    {
        if (refreshStateListener != null)
        {
            refreshStateListener.onRefreshSuccess(refreshHeaderView);
        }
    }

    protected void setRefreshFailView()
    {
        if (refreshStateListener != null)
        {
            refreshStateListener.onRefreshFail(refreshHeaderView);
        }
    }

    /**
     * Restores the footer to MORE_HEIGHT, undoing the collapse done by noMore or
     * setHasMore(false).
     */
    protected void idleMoreView()
    {
        if (moreFooterView != null)
        {
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
            lp.height = MORE_HEIGHT;
            moreFooterView.setLayoutParams(lp);
        }
        if (moreStateListener != null)
        {
            moreStateListener.onMoreIdle(moreFooterView);
        }
    }

    protected void setLoadingMoreView()
    {
        if (moreStateListener != null)
        {
            moreStateListener.onStartMore(moreFooterView);
        }
    }

    /**
     * Clamps the height to the range 0 to PULL_MAXSIZE. With a maximum of 320 px, 400 becomes 320
     * and -10 becomes 0. setLayoutParams is called only when the height actually changes.
     */
    private void setHeaderHeight(int offset, boolean setSelection)
    {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
        int height = offset;
        if (offset > PULL_MAXSIZE)
        {
            height = PULL_MAXSIZE;
        }
        if (offset < 0)
        {
            height = 0;
        }
        if (lp.height != height)
        {
            lp.height = height;
            refreshHeaderView.setLayoutParams(lp);
        }
        if (setSelection)
        {
            setSelection(0);
        }
    }

    /**
     * Same clamping for the footer, and moreOuterView, when set, gets the same height. The
     * selection moves past the last adapter row only when the adapter has items.
     */
    private void setFooterHeight(int offset, boolean setSelection)
    {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
        int height = offset;
        if (offset > PULL_MAXSIZE)
        {
            height = PULL_MAXSIZE;
        }
        if (offset <= 0)
        {
            height = 0;
        }
        if (lp.height != height)
        {
            if (moreOuterView != null)
            {
                ViewGroup.LayoutParams outerParams = moreOuterView.getLayoutParams();
                outerParams.height = height;
                moreOuterView.setLayoutParams(outerParams);
            }
            lp.height = height;
            moreFooterView.setLayoutParams(lp);
        }

        if (setSelection && this.getAdapter().getCount() > 0)
        {
            this.setSelection(this.getAdapter().getCount() + 2);
        }
    }

    //刷新时发生的拉动动画
    private class HeaderRollAnimation extends Animation
    {
        /**
         * mCurY holds the last height applied, and onAnimationEnd reads it to decide between
         * refreshing and going idle.
         */
        private int mStartY, mEndY, mDeltaY, mCurY;
        private boolean alwaysTop;

        public HeaderRollAnimation(int startY, boolean alwaysTop)
        {
            this.mStartY = startY;
            this.alwaysTop = alwaysTop;
            this.mCurY = this.mStartY;
            // With a threshold of 120, a start of 144 ends at 120 with a delta of -24, while a
            // start of 100 ends at 0.
            if (this.mStartY <= PULL_THRESHOLD)
            {
                this.mEndY = 0;
            } else
            {
                this.mEndY = PULL_THRESHOLD;
            }
            this.mDeltaY = this.mEndY - this.mStartY;

            this.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The final height is written back after clearAnimation. A height above 0
                    // means the header stopped at the threshold, so a refresh begins.
                    clearAnimation();
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) refreshHeaderView.getLayoutParams();
                    lp.height = mCurY;
                    refreshHeaderView.setLayoutParams(lp);
                    if (mCurY > 0)
                    {
                        pullListState = PullListState.REFRESH;
                        setRefreshingView();
                        if (refreshListener != null)
                        {
                            refreshListener.requestRefresh();
                        } else
                        {
                            // With no RefreshListener, the refresh reports success by itself after
                            // 1000 ms.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    successRefresh();
                                }
                            }, 1000);
                        }
                    } else
                    {
                        pullListState = PullListState.IDLE;
                        Log.d("pullListView", "to IDLE");
                        idleRefreshView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Linear steps between start and end. For example, start 144 with delta -24 at time
            // 0.5 gives 132.
            this.mCurY = (int) (mStartY + interpolatedTime * mDeltaY);
            setHeaderHeight(this.mCurY, alwaysTop);
        }
    }

    //上拉加载动画
    private class FooterRollAnimation extends Animation
    {
        /**
         * Works like HeaderRollAnimation, but for the footer. Ending above 0 enters MORE and asks
         * the MoreListener for data.
         */
        private int mStartY, mEndY, mDeltaY, mCurY;
        private boolean alwaysBottom;

        public FooterRollAnimation(int startY, boolean alwaysBottom)
        {
            this.mStartY = startY;
            this.alwaysBottom = alwaysBottom;
            this.mCurY = this.mStartY;
            if (this.mStartY <= PULL_THRESHOLD)
            {
                this.mEndY = 0;
            } else
            {
                this.mEndY = PULL_THRESHOLD;
            }
            this.mDeltaY = this.mEndY - this.mStartY;

            this.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    clearAnimation();
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) moreFooterView.getLayoutParams();
                    lp.height = mCurY;
                    moreFooterView.setLayoutParams(lp);
                    if (mCurY > 0)
                    {
                        pullListState = PullListState.MORE;
                        setLoadingMoreView();
                        if (moreListener != null)
                        {
                            moreListener.requestMore();
                        } else
                        {
                            // With no MoreListener, the load reports success by itself after 1000
                            // ms.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    successMore();
                                }
                            }, 1000);
                        }
                    } else
                    {
                        pullListState = PullListState.IDLE;
                        Log.d("pullListView", "to IDLE");
                        idleMoreView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t)
        {
            // The height follows the same linear steps and is applied through setFooterHeight,
            // which also resizes moreOuterView.
            this.mCurY = (int) (mStartY + interpolatedTime * mDeltaY);
            setFooterHeight(this.mCurY, alwaysBottom);
        }
    }

}
