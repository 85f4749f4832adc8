// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a ViewGroup that
// hosts one content child with an optional header above and footer below; a pull past the trigger height or
// autoRefresh() starts a refresh (or load more) and calls the listeners, finishRefresh/finishLoadMore end it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * When no header or footer is given, this stub shows none. SmartRefreshLayout adds a default
     * header and footer from its default creators.
     */
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int mHeaderHeight;
    private int mFooterHeight;
    private float mHeaderMaxDragRate = 2.5f;
    private float mFooterMaxDragRate = 2.5f;
    private float mHeaderTriggerRate = 1f;
    private float mFooterTriggerRate = 1f;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    /**
     * mEnableOverScrollDrag and mEnableOverScrollBounce are stored but never read, so dragging or
     * bouncing the content past its edges never happens in this stub, unlike SmartRefreshLayout,
     * which uses these flags for content overscroll.
     */
    private boolean mEnableOverScrollDrag = false;
    private boolean mEnableOverScrollBounce = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mDisableContentWhenRefresh = false;
    private boolean mDisableContentWhenLoading = false;
    private boolean mFooterNoMoreData = false;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnMultiPurposeListener mMultiPurposeListener;
    private RefreshState mState = RefreshState.None;
    // > 0: header pulled out by this many pixels; < 0: footer pulled out
    private int mSpinner;
    private float mTouchY;
    private boolean mDragging;
    private final int mTouchSlop;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = dp2px(100);
        mFooterHeight = dp2px(60);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeader == null) {
                mHeader = (RefreshHeader) child;
                mHeader.onInitialized(mKernel, mHeaderHeight, maxDrag(true));
            } else if (child instanceof RefreshFooter && mFooter == null) {
                mFooter = (RefreshFooter) child;
                mFooter.onInitialized(mKernel, mFooterHeight, maxDrag(false));
                mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
            }
        }
    }

    private View findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mFooter == null || child != mFooter.getView())) {
                return child;
            }
        }
        return null;
    }

    private int maxDrag(boolean header) {
        return header ? (int) (mHeaderHeight * mHeaderMaxDragRate) : (int) (mFooterHeight * mFooterMaxDragRate);
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        int contentW = 0;
        int contentH = 0;
        View content = findContent();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            if (child == content) {
                int mw = 0;
                int mh = 0;
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams mlp = (MarginLayoutParams) lp;
                    mw = mlp.leftMargin + mlp.rightMargin;
                    mh = mlp.topMargin + mlp.bottomMargin;
                }
                child.measure(getChildMeasureSpec(widthMeasureSpec, padW + mw, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, padH + mh, lp.height));
                contentW = child.getMeasuredWidth() + mw;
                contentH = child.getMeasuredHeight() + mh;
            } else {
                boolean isHeader = mHeader != null && child == mHeader.getView();
                int h = lp.height > 0 ? lp.height : (isHeader ? mHeaderHeight : mFooterHeight);
                child.measure(getChildMeasureSpec(widthMeasureSpec, padW, lp.width),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(Math.max(contentW + padW, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(contentH + padH, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = findContent();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft();
            int top;
            if (child == content) {
                top = getPaddingTop() + mSpinner;
                LayoutParams lp = child.getLayoutParams();
                if (lp instanceof MarginLayoutParams) {
                    left += ((MarginLayoutParams) lp).leftMargin;
                    top += ((MarginLayoutParams) lp).topMargin;
                }
            } else if (mHeader != null && child == mHeader.getView()) {
                top = getPaddingTop() + Math.max(mSpinner, 0) - child.getMeasuredHeight();
            } else {
                top = getMeasuredHeight() - getPaddingBottom() + Math.min(mSpinner, 0);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- touch: pulling the header down or the footer up ----

    private boolean isContentDisabled() {
        return (mState == RefreshState.Refreshing && mDisableContentWhenRefresh)
                || (mState == RefreshState.Loading && mDisableContentWhenLoading);
    }

    /**
     * Load more starts only from a pull here. SmartRefreshLayout, with its default auto load more,
     * also starts it when the content is scrolled to its end.
     */
    private boolean canLoadMore() {
        if (!mEnableLoadMore || mFooterNoMoreData) {
            return false;
        }
        View content = findContent();
        return mEnableLoadMoreWhenContentNotFull || content == null
                || content.canScrollVertically(-1) || content.canScrollVertically(1);
    }

    private boolean startDragIfPulled(float y) {
        float dy = y - mTouchY;
        if (mState != RefreshState.None || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        View content = findContent();
        if (dy > 0 && mEnableRefresh && (content == null || !content.canScrollVertically(-1))) {
            mDragging = true;
        } else if (dy < 0 && canLoadMore() && (content == null || !content.canScrollVertically(1))) {
            mDragging = true;
        }
        if (mDragging) {
            mTouchY = dy > 0 ? mTouchY + mTouchSlop : mTouchY - mTouchSlop;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches reach this layout only through these two handlers. SmartRefreshLayout also acts
        // as a nested-scrolling parent, so a nested scrolling child can pull the header or footer
        // too; this stub gives no such support.
        if (isContentDisabled()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isContentDisabled()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                return mEnableRefresh || mEnableLoadMore;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfPulled(ev.getY())) {
                    // The spinner is half the finger's travel, stopped hard at maxDrag. For
                    // example, with a 100 dp header at density 2 and a drag rate of 2.5, the
                    // header stops at 500 px after a 1000 px pull. SmartRefreshLayout instead
                    // slows the pull more and more past the header height.
                    moveSpinner((int) ((ev.getY() - mTouchY) / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void moveSpinner(int spinner) {
        if (mState == RefreshState.None || mState == RefreshState.PullDownToRefresh
                || mState == RefreshState.ReleaseToRefresh) {
            if (spinner >= 0 && mEnableRefresh) {
                mSpinner = Math.min(spinner, maxDrag(true));
                setState(mSpinner >= mHeaderHeight * mHeaderTriggerRate
                        ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                float percent = mSpinner / (float) mHeaderHeight;
                if (mHeader != null) {
                    mHeader.onPulling(percent, mSpinner, mHeaderHeight, maxDrag(true));
                }
                if (mMultiPurposeListener != null) {
                    mMultiPurposeListener.onHeaderPulling(mHeader, percent, mSpinner, mHeaderHeight, maxDrag(true));
                }
                requestLayout();
                return;
            }
        }
        if (mState == RefreshState.None || mState == RefreshState.PullUpToLoad
                || mState == RefreshState.ReleaseToLoad) {
            if (spinner <= 0 && canLoadMore()) {
                mSpinner = Math.max(spinner, -maxDrag(false));
                setState(-mSpinner >= mFooterHeight * mFooterTriggerRate
                        ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                float percent = -mSpinner / (float) mFooterHeight;
                if (mFooter != null) {
                    mFooter.onPulling(percent, -mSpinner, mFooterHeight, maxDrag(false));
                }
                if (mMultiPurposeListener != null) {
                    mMultiPurposeListener.onFooterPulling(mFooter, percent, -mSpinner, mFooterHeight, maxDrag(false));
                }
                requestLayout();
            }
        }
    }

    private void release() {
        // The state goes straight from ReleaseToRefresh to Refreshing, or from ReleaseToLoad to
        // Loading. A pull released short goes straight to None. SmartRefreshLayout passes through
        // RefreshReleased, LoadReleased or PullDownCanceled and PullUpCanceled, so a header
        // watching onStateChanged never sees those states from this stub.
        if (mState == RefreshState.ReleaseToRefresh) {
            if (mHeader != null) {
                mHeader.onReleased(this, mHeaderHeight, maxDrag(true));
            }
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onHeaderReleased(mHeader, mHeaderHeight, maxDrag(true));
            }
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            if (mFooter != null) {
                mFooter.onReleased(this, mFooterHeight, maxDrag(false));
            }
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onFooterReleased(mFooter, mFooterHeight, maxDrag(false));
            }
            startLoadMore();
        } else {
            resetSpinner();
        }
    }

    // ---- states ----

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onStateChanged(this, old, state);
        }
    }

    private void startRefresh() {
        // The header jumps to its full height in one layout pass, where SmartRefreshLayout
        // animates it there before the refresh begins.
        mSpinner = mHeaderHeight;
        requestLayout();
        setState(RefreshState.Refreshing);
        if (mHeader != null) {
            mHeader.onStartAnimator(this, mHeaderHeight, maxDrag(true));
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onRefresh(this);
            mMultiPurposeListener.onHeaderStartAnimator(mHeader, mHeaderHeight, maxDrag(true));
        }
        if (mRefreshListener == null && mMultiPurposeListener == null) {
            finishRefresh(3000);
        }
    }

    private void startLoadMore() {
        mSpinner = -mFooterHeight;
        requestLayout();
        setState(RefreshState.Loading);
        if (mFooter != null) {
            mFooter.onStartAnimator(this, mFooterHeight, maxDrag(false));
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onLoadMore(this);
            mMultiPurposeListener.onFooterStartAnimator(mFooter, mFooterHeight, maxDrag(false));
        }
        if (mLoadMoreListener == null && mMultiPurposeListener == null) {
            finishLoadMore(2000);
        }
    }

    /**
     * The content snaps back in one step, and onReleasing is called once with 0.
     * SmartRefreshLayout animates the return and calls onReleasing with each offset along the way.
     */
    private void resetSpinner() {
        boolean header = mSpinner > 0;
        boolean footer = mSpinner < 0;
        mSpinner = 0;
        requestLayout();
        if (header) {
            if (mHeader != null) {
                mHeader.onReleasing(0, 0, mHeaderHeight, maxDrag(true));
            }
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onHeaderReleasing(mHeader, 0, 0, mHeaderHeight, maxDrag(true));
            }
        } else if (footer) {
            if (mFooter != null) {
                mFooter.onReleasing(0, 0, mFooterHeight, maxDrag(false));
            }
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onFooterReleasing(mFooter, 0, 0, mFooterHeight, maxDrag(false));
            }
        }
        setState(RefreshState.None);
    }

    private void runLater(Runnable runnable, int delayed) {
        if (delayed > 0) {
            mHandler.postDelayed(runnable, delayed);
        } else {
            runnable.run();
        }
    }

    // ---- RefreshLayout ----

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        // The real layout animates the header out first, so the listener is called a moment later.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None && mEnableRefresh) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed, final boolean success) {
        runLater(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Refreshing) {
                    return;
                }
                setState(RefreshState.RefreshFinish);
                int hold = mHeader != null ? mHeader.onFinish(SmartRefreshLayout.this, success) : 0;
                if (mMultiPurposeListener != null) {
                    mMultiPurposeListener.onHeaderFinish(mHeader, success);
                }
                runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == RefreshState.RefreshFinish) {
                            resetSpinner();
                        }
                    }
                }, hold);
            }
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        runLater(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Loading) {
                    return;
                }
                setState(RefreshState.LoadFinish);
                int hold = mFooter != null ? mFooter.onFinish(SmartRefreshLayout.this, success) : 0;
                if (mMultiPurposeListener != null) {
                    mMultiPurposeListener.onFooterFinish(mFooter, success);
                }
                if (noMoreData) {
                    mFooterNoMoreData = true;
                    if (mFooter != null) {
                        mFooter.setNoMoreData(true);
                    }
                }
                runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == RefreshState.LoadFinish) {
                            resetSpinner();
                        }
                    }
                }, hold);
            }
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        if (header != null) {
            View view = header.getView();
            if (view.getParent() != this) {
                addView(view, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            header.onInitialized(mKernel, mHeaderHeight, maxDrag(true));
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        if (footer != null) {
            View view = footer.getView();
            if (view.getParent() != this) {
                addView(view, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            footer.onInitialized(mKernel, mFooterHeight, maxDrag(false));
            mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderHeight(float dp) {
        mHeaderHeight = dp2px(dp);
        if (mHeader != null) {
            mHeader.onInitialized(mKernel, mHeaderHeight, maxDrag(true));
        }
        requestLayout();
        return this;
    }

    @Override
    public SmartRefreshLayout setFooterHeight(float dp) {
        mFooterHeight = dp2px(dp);
        if (mFooter != null) {
            mFooter.onInitialized(mKernel, mFooterHeight, maxDrag(false));
        }
        requestLayout();
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        mHeaderMaxDragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setFooterMaxDragRate(float rate) {
        mFooterMaxDragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderTriggerRate(float rate) {
        mHeaderTriggerRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setFooterTriggerRate(float rate) {
        mFooterTriggerRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    @Override
    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mMultiPurposeListener = listener;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }
}
