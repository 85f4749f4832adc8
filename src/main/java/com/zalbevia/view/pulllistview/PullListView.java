/*
 * A ListView that adds pull-down refresh and pull-up or automatic load-more, driven by one
 * PullState machine. onScroll records whether the list rests at its top or bottom, onTouchEvent
 * moves the state from IDLE through READY into a header or footer drag, and releasing starts a
 * HeaderAnimation or FooterAnimation that shrinks the view to triggerDistance or to zero. When an
 * animation ends above zero it enters REFRESH or MORE and calls the client listener, which must
 * later call refreshComplete, refreshFailed, loadMoreComplete or loadMoreFailed to animate back to
 * IDLE. initialize must run before any scroll or touch, since it creates the handler, the header,
 * the footer and the gesture detector, and registers the scroll callback.
 */
package com.zalbevia.view.pulllistview;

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

public class PullListView extends ListView implements ListView.OnScrollListener {

    private Activity activity;

    private Handler handler;

    /**
     * The current step of the pull machine; touch handling, the animations and the completion
     * methods all read and rewrite it.
     */
    private PullState state;

    //回弹到这个高度以上时候触发刷新
    public int triggerDistance = 60;
    //Header的最大高度
    public int maxHeaderHeight = 160;
    //滑动事件的最小范围值
    public int touchSlop = 5;
    //回弹动画执行时间=400 ms
    public int animDuration = 400;
    //刷新完成、失败后，延迟关闭header的时间
    public int delayDuration = 500;

    //是否优先刷新
    private boolean showRefreshFirst = true;

    private boolean refreshEnabled = true;
    private boolean moreEnabled = true;

    /**
     * When true, onInterceptTouchEvent also requires the gesture to be mostly vertical before
     * taking the event from children.
     */
    private boolean interceptEvent = false;

    /**
     * Y of the touch that started READY or the current drag; every drag offset is measured from
     * it.
     */
    private volatile int lastTouchY;
    /**
     * Offset seen on the previous move, compared with the new one to detect crossing
     * triggerDistance in either direction.
     */
    private volatile int lastOffset;

    /**
     * Both flags are recomputed on every onScroll call and gate the entry into READY and into each
     * drag direction.
     */
    private boolean atTop;
    private boolean atBottom;

    /**
     * When true, reaching the bottom starts loading without a drag, and the footer is not
     * collapsed at start.
     */
    private boolean autoLoadMore;
    /**
     * Set through setNoMore; while true the bottom is never reported, so neither pull-up nor
     * auto-load can start.
     */
    private boolean noMore;

    /**
     * The views whose heights are changed; each has its own layout params set in initialize.
     */
    private View refreshHeaderView;
    private View moreFooterView;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener moreListener;
    private HeaderStateListener refreshStateListener;
    private FooterStateListener moreStateListener;

    private OnPullScrollListener pullScrollListener;

    private GestureDetector gestureDetector;

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * dp转换为px
     **/
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5f);
    }


    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Runs for each scroll change once initialize has registered this view as its own scroll
     * listener.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        // With rows present, top means the first row is visible and bottom means the last one is,
        // unless noMore is set; with no rows the list counts as both.
        if (totalItemCount > 0) {
            atTop = firstVisibleItem == 0;
            if (lastVisibleItem >= totalItemCount && !noMore) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        } else {
            atTop = true;
            atBottom = true;
        }

        // 同时处于顶部和底部时，根据showRefreshFirst只保留其中一个
        if (atTop && atBottom) {
            if (showRefreshFirst) {
                atBottom = false;
            } else {
                atTop = false;
            }
        }

        // 自动加载更多（滚动到底部时自动加载更多）
        if (autoLoadMore && atBottom) {
            // atBottom is cleared so a touch does not also begin a manual pull-up while
            // auto-loading.
            atBottom = false;
            // Only starts from IDLE, so repeated scroll calls at the bottom trigger a single load
            // until loadMoreComplete or loadMoreFailed returns the state to IDLE.
            if (state == PullState.IDLE && moreEnabled && !noMore) {
                state = PullState.ALWAYS_MORE;
                notifyFooterLoading();
                if (moreListener != null) {
                    moreListener.onLoadMore();
                } else {
                    // With no listener, the load is completed by itself after one second so the
                    // footer does not stay in the loading state.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreComplete();
                        }
                    }, 1000);
                }
            }
        }

        if (pullScrollListener != null) {
            pullScrollListener.onScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    public void setInterceptEvent(boolean intercept) {
        interceptEvent = intercept;
    }


    public void setShowRefreshFirst(boolean value) {
        showRefreshFirst = value;
    }

    public OnRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public OnLoadMoreListener getMoreListener() {
        return moreListener;
    }

    public void setMoreListener(OnLoadMoreListener listener) {
        moreListener = listener;
    }

    public View getRefreshHeaderView() {
        return refreshHeaderView;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    /**
     * Disabling also sets noMore, which collapses the footer and resets the state to IDLE;
     * enabling shows the footer again at wrap-content height.
     */
    public void setMoreEnable(boolean enable) {
        moreEnabled = enable;
        setNoMore(!enable);
    }

    public View getMoreFooterView() {
        return moreFooterView;
    }

    /**
     * The new listener is told the idle state at once so the header view starts from its idle
     * look.
     */
    public void setRefreshStateListener(HeaderStateListener listener) {
        refreshStateListener = listener;
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderIdle(refreshHeaderView);
        }
    }

    public void setMoreStateListener(FooterStateListener listener) {
        moreStateListener = listener;
        if (moreStateListener != null) {
            moreStateListener.onFooterIdle(moreFooterView);
        }
    }

    /**
     * Converts triggerDistance, maxHeaderHeight and touchSlop from dp to pixels in place, so those
     * public fields hold dp before this call and pixels after it; animDuration and delayDuration
     * stay in milliseconds.
     */
    public void initialize(Activity act, View listHeader, View header, View listFooter, View footer, boolean autoMore) {
        activity = act;
        autoLoadMore = autoMore;
        handler = new Handler();
        state = PullState.IDLE;

        //转换为px
        triggerDistance = dpToPx(activity, triggerDistance);
        maxHeaderHeight = dpToPx(activity, maxHeaderHeight);
        //滑动事件的最小范围值
        touchSlop = dpToPx(act, touchSlop);

        // 装载刷新头view，并添加到ListView中作为HeaderView
        if (header != null) {
            // The header view starts at height 0, while listHeader is the view actually added to
            // the list.
            refreshHeaderView = header;
            FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
            refreshHeaderView.setLayoutParams(headerParams);
            setHeaderHeight(0, false);
            addHeaderView(listHeader, null, false);
        }

        // 装载加载更多footer view，并添加到ListView中作为FooterView
        if (footer != null) {
            moreFooterView = footer;
            FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
            moreFooterView.setLayoutParams(footerParams);
            // In auto-load mode the footer keeps the height set by these params instead of being
            // collapsed through setFooterHeight.
            if (!autoLoadMore) {
               setFooterHeight(0, false);
            }
            addFooterView(listFooter, null, false);
        }

        // Reports a scroll as vertical when |dy| - 1 >= |dx|, for example dx 3 and dy 5 give 4 >=
        // 3, which is true.
        gestureDetector = new GestureDetector(activity,new GestureDetector.SimpleOnGestureListener(){
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                float absX = Math.abs(distanceX);
                float absY = Math.abs(distanceY);
                return (absY-1.0f)>=absX;
            }
        });

        setOnScrollListener(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int currentY = (int) event.getY();

        // Any event at an edge while idle arms the machine and records the start Y; no drag starts
        // until the finger has moved at least touchSlop.
        if ((atBottom || atTop) && state == PullState.IDLE) {//处于顶部或底部且空闲时，进入准备拉动状态
            lastTouchY = currentY;
            state = PullState.READY;
            Log.d("pullListView", "to Ready");

        } else if (state == PullState.READY) {//可用于上下拉动，且其非拉动状态

            if (action == MotionEvent.ACTION_UP) {//若其为抬起动作，则返回其至初始状态
                state = PullState.IDLE;
                Log.d("pullListView", "to IDLE");
            } else {
                //若移动距离大于最小长度，则进入拉动Header或Footer状态
                if (currentY - lastTouchY >= touchSlop && atTop && refreshEnabled) {
                    state = PullState.PULL_HEADER;
                    notifyHeaderPulling();
                    lastTouchY = currentY;
                    lastOffset = 0;
                    setVerticalScrollBarEnabled(false);
                } else if (lastTouchY - currentY >= touchSlop && atBottom && moreEnabled) {
                    state = PullState.PULL_FOOTER;
                    notifyFooterPulling();
                    lastTouchY = currentY;
                    lastOffset = 0;
                    setVerticalScrollBarEnabled(false);
                }
            }

        } else if (state == PullState.PULL_HEADER) {//处于拖拽状态

            // Offset is the downward distance from the drag start; the header is told released
            // only when the offset crosses triggerDistance going up, and pulling when it drops
            // back, for example with a trigger of 120 px, 110 then 125 gives released.
            if (action == MotionEvent.ACTION_MOVE) {
                int offset = currentY - lastTouchY;
                if (offset >= triggerDistance && lastOffset < triggerDistance) {
                    notifyHeaderReleased();
                } else if (offset < triggerDistance && lastOffset >= triggerDistance) {
                    notifyHeaderPulling();
                }
                setHeaderHeight(offset, true);
                lastOffset = offset;
            } else {
                setVerticalScrollBarEnabled(true);
                FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
                if (headerParams.height <= 0) {
                    Log.d("pullListView", "to IDLE");
                    state = PullState.IDLE;
                    notifyHeaderIdle();
                    setHeaderHeight(0, true);
                } else {
                    state = PullState.ROLLBACK;
                    HeaderAnimation anim = new HeaderAnimation(headerParams.height, false);
                    anim.setDuration(animDuration);
                    startAnimation(anim);
                }
            }

        } else if (state == PullState.PULL_FOOTER) {

            // Mirrors the header drag, with the offset measured upward.
            if (action == MotionEvent.ACTION_MOVE) {
                int offset = lastTouchY - currentY;
                if (offset >= triggerDistance && lastOffset < triggerDistance) {
                    notifyFooterReleased();
                } else if (offset < triggerDistance && lastOffset >= triggerDistance) {
                    notifyFooterPulling();
                }
                setFooterHeight(offset, true);
                lastOffset = offset;
            } else {
                setVerticalScrollBarEnabled(true);
                FrameLayout.LayoutParams footerParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
                if (footerParams.height <= 0) {
                    setFooterHeight(0, true);
                    Log.d("pullListView", "to IDLE");
                    state = PullState.IDLE;
                    notifyFooterPulling();
                } else {
                    state = PullState.ROLLBACK;
                    FooterAnimation anim = new FooterAnimation(footerParams.height, false);
                    anim.setDuration(animDuration);
                    startAnimation(anim);
                }
            }

        }

        return super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptEvent?(
                super.onInterceptTouchEvent(event)
                && gestureDetector.onTouchEvent(event))
                :super.onInterceptTouchEvent(event);
    }

    /**
     * Sends the pulling and released callbacks, then sets the header to 1.2 times triggerDistance,
     * for example 120 px gives 144, so the roll-back stops at 120 and its end starts the refresh.
     */
    public void autoRefresh() {
        notifyHeaderPulling();
        notifyHeaderReleased();
        FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
        headerParams.height = (int) (triggerDistance * 1.2);
        refreshHeaderView.setLayoutParams(headerParams);
        state = PullState.ROLLBACK;
        HeaderAnimation anim = new HeaderAnimation(headerParams.height, false);
        anim.setDuration(animDuration);
        startAnimation(anim);
    }

    /**
     * Acts only while REFRESH; the header shows its complete state for delayDuration, then
     * animates from its current height, normally triggerDistance, which is not above the trigger,
     * so it goes to 0 and the animation sets IDLE.
     */
    public void refreshComplete() {
        if (state == PullState.REFRESH) {
            state = PullState.ROLLBACK;
            // A finished refresh also clears noMore so the footer is shown again and loading more
            // can resume.
            if (moreFooterView != null) {
                setNoMore(false);
            }
            notifyHeaderComplete();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
                    HeaderAnimation anim = new HeaderAnimation(headerParams.height, false);
                    anim.setDuration(animDuration);
                    startAnimation(anim);
                }
            }, delayDuration);
        }
    }

    /**
     * Same roll-back as refreshComplete after showing the failed state, but noMore is left as it
     * was.
     */
    public void refreshFailed() {
        if (state == PullState.REFRESH) {
            state = PullState.ROLLBACK;
            notifyHeaderFailed();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
                    HeaderAnimation anim = new HeaderAnimation(headerParams.height, false);
                    anim.setDuration(animDuration);
                    startAnimation(anim);
                }
            }, delayDuration);
        }
    }

    //加载更多加载完毕
    public void loadMoreComplete() {
        // A pulled load in MORE is animated back after delayDuration; an automatic load in
        // ALWAYS_MORE returns to IDLE at once, and the footer keeps its height.
        if (state == PullState.MORE) {
            state = PullState.ROLLBACK;
            notifyFooterComplete();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams footerParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
                    FooterAnimation anim = new FooterAnimation(footerParams.height, false);
                    anim.setDuration(animDuration);
                    startAnimation(anim);
                }
            }, delayDuration);
        } else if (state == PullState.ALWAYS_MORE) {
            state = PullState.IDLE;
            notifyFooterIdle();
        }
    }

    /**
     * false restores the footer to wrap-content height; true collapses it to 0 and forces the
     * state to IDLE.
     */
    public void setNoMore(boolean value) {
        noMore = value;
        if (noMore == false) {
            ViewGroup.LayoutParams footerParams = moreFooterView.getLayoutParams();
            footerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            moreFooterView.setLayoutParams(footerParams);
        } else {
            state = PullState.IDLE;
            ViewGroup.LayoutParams footerParams = moreFooterView.getLayoutParams();
            footerParams.height = 0;
            moreFooterView.setLayoutParams(footerParams);
        }
    }

    //加载更多失败
    public void loadMoreFailed() {
        // Mirrors loadMoreComplete but shows the failed state before rolling back.
        if (state == PullState.MORE) {
            state = PullState.ROLLBACK;
            notifyFooterFailed();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams footerParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
                    FooterAnimation anim = new FooterAnimation(footerParams.height, false);
                    anim.setDuration(animDuration);
                    startAnimation(anim);
                }
            }, delayDuration);
        } else if (state == PullState.ALWAYS_MORE) {
            state = PullState.IDLE;
            notifyFooterIdle();
        }
    }

    public void setPullScrollListener(OnPullScrollListener listener) {
        pullScrollListener = listener;
    }

    /**
     * Each notify method only forwards to the state listener if one is set, passing the header or
     * footer view for it to update.
     */
    protected void notifyHeaderIdle() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderIdle(refreshHeaderView);
        }
    }

    protected void notifyHeaderPulling() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderPulling(refreshHeaderView);
        }
    }

    protected void notifyHeaderReleased() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderReleased(refreshHeaderView);
        }
    }

    protected void notifyHeaderRefreshing() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderRefreshing(refreshHeaderView);
        }
    }

    protected void notifyHeaderComplete() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderComplete(refreshHeaderView);
        }
    }

    protected void notifyHeaderFailed() {
        if (refreshStateListener != null) {
            refreshStateListener.onHeaderFailed(refreshHeaderView);
        }
    }

    /**
     * Unlike the other notifications, footer idle is posted to the handler and runs on a later
     * message rather than during the current call.
     */
    protected void notifyFooterIdle() {
        if (moreStateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    moreStateListener.onFooterIdle(moreFooterView);
                }
            });
        }
    }

    protected void notifyFooterPulling() {
        if (moreStateListener != null) {
            moreStateListener.onFooterPulling(moreFooterView);
        }
    }

    protected void notifyFooterReleased() {
        if (moreStateListener != null) {
            moreStateListener.onFooterReleased(moreFooterView);
        }
    }

    protected void notifyFooterLoading() {
        if (moreStateListener != null) {
            moreStateListener.onFooterLoading(moreFooterView);
        }
    }

    protected void notifyFooterComplete() {
        if (moreStateListener != null) {
            moreStateListener.onFooterComplete(moreFooterView);
        }
    }

    protected void notifyFooterFailed() {
        if (moreStateListener != null) {
            moreStateListener.onFooterFailed(moreFooterView);
        }
    }

    /**
     * 设置Header的高度
     *
     * @param height      高度
     * @param selectFirst 是否滚动到第一行
     */
    private void setHeaderHeight(int height, boolean selectFirst) {
        FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
        if (height > maxHeaderHeight) {
            height = maxHeaderHeight;
        }
        if (height < 0) {
            height = 0;
        }
        if (headerParams.height != height) {
            headerParams.height = height;
            refreshHeaderView.setLayoutParams(headerParams);
            if (selectFirst) {
                setSelection(0);
            }
        }
    }

    // 设置Footer的高度
    private void setFooterHeight(int height, boolean selectLast) {
        // Uses the same clamp as the header, maxHeaderHeight included.
        Log.e("PullListView",height+":"+selectLast);
        FrameLayout.LayoutParams footerParams = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
        if (height > maxHeaderHeight) {
            height = maxHeaderHeight;
        }
        if (height <= 0) {
            height = 0;
        }
        if (footerParams.height != height) {
            footerParams.height = height;
            moreFooterView.setLayoutParams(footerParams);
        }
        //有数据时滚动到最后一行
        if (selectLast && getAdapter().getCount() > 0) {
            setSelection(getAdapter().getCount() + 2);
        }
    }

    // 拉动状态
    private enum PullState {
        IDLE, READY, PULL_HEADER, PULL_FOOTER, ROLLBACK, REFRESH, MORE, ALWAYS_MORE
    }

    //列表头状态回调接口
    public interface HeaderStateListener {
        void onHeaderIdle(View headerView);

        void onHeaderPulling(View headerView);

        void onHeaderReleased(View headerView);

        void onHeaderRefreshing(View headerView);

        void onHeaderComplete(View headerView);

        void onHeaderFailed(View headerView);
    }

    //列表尾状态回调接口
    public interface FooterStateListener {
        void onFooterIdle(View footerView);

        void onFooterPulling(View footerView);

        void onFooterReleased(View footerView);

        void onFooterLoading(View footerView);

        void onFooterComplete(View footerView);

        void onFooterFailed(View footerView);
    }

    //刷新接口
    public interface OnRefreshListener {
        void onRefresh();
    }

    //加载更多接口
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    //List滚动接口
    public interface OnPullScrollListener {
        void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * 列表头刷新动画
     */
    private class HeaderAnimation extends Animation {

        private int startHeight;
        private int targetHeight;
        private int currentHeight;
        private int delta;
        private boolean selectTop;

        public HeaderAnimation(int startHeight, boolean selectTop) {
            super();
            this.startHeight = startHeight;
            this.selectTop = selectTop;
            this.currentHeight = this.startHeight;
            if (this.startHeight <= triggerDistance) {
                this.targetHeight = 0;
            } else {
                this.targetHeight = triggerDistance;
            }
            delta = this.targetHeight - this.startHeight;
            setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    if (currentHeight > 0) {
                        state = PullState.REFRESH;
                        notifyHeaderRefreshing();
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshComplete();
                                }
                            }, 1000);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            currentHeight = (int) (startHeight + delta * interpolatedTime);
            if (currentHeight == 0 && state == PullState.ROLLBACK) {
                Log.d(PullListView.class.getCanonicalName(), "to IDLE");
                state = PullState.IDLE;
                notifyHeaderIdle();
            }
            setHeaderHeight(currentHeight, selectTop);
        }

    }


    //列表尾刷新动画
    private class FooterAnimation extends Animation {

        private int startHeight;
        private int targetHeight;
        private int currentHeight;
        private int delta;

        private boolean selectTop;

        public FooterAnimation(int startHeight, boolean selectTop) {
            super();
            this.startHeight = startHeight;
            this.selectTop = selectTop;
            this.currentHeight = this.startHeight;
            if (this.startHeight <= triggerDistance) {
                this.targetHeight = 0;
            } else {
                this.targetHeight = triggerDistance;
            }
            delta = this.targetHeight - this.startHeight;
            this.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    if (currentHeight > 0) {
                        state = PullState.MORE;
                        notifyFooterLoading();
                        if (moreListener != null) {
                            moreListener.onLoadMore();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreComplete();
                                }
                            }, 1000);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            currentHeight = (int) (startHeight + delta * interpolatedTime);
            if (currentHeight == 0 && state == PullState.ROLLBACK) {
                Log.d("pullListView", "to IDLE");
                state = PullState.IDLE;
                notifyFooterIdle();
            }
            setFooterHeight(currentHeight, selectTop);
        }

    }

}
