/*
 * A ListView that adds pull-down-to-refresh through a header view and pull-up-to-load-more through
 * a footer view. init must run first: it converts the pull distances from dp to pixels, collapses
 * the header and footer to zero height, and registers the list as its own scroll listener.
 * onScroll tracks whether the first or last item is visible, and onTouchEvent uses those flags to
 * move a PullListState machine from IDLE through READY into PULL_HEADER or PULL_FOOTER, resizing
 * the matching view as the finger moves. On release, a roll animation either collapses the view to
 * IDLE or parks it at PULL_THRESHOLD and asks a listener for data. The caller then reports the
 * outcome through successRefresh, failRefresh, successMore or failMore, which show the result,
 * wait STUCK_TIME and roll back, while the state listeners are told of each step.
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
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullListView extends ListView implements AbsListView.OnScrollListener {
	private Activity activity;
	private View refreshHeaderView; // 下拉刷新的View
	private View moreFooterView; // 上拉刷新的view
	private PullListState pullListState; // 列表的下拉状态
	private boolean isFirstItemShow; // 第一个Item可见
	private boolean isLastItemShow; // 最后一个Item可见
	private Handler handler;
	private GestureDetector gestureDetector;

	/**
	 * startY is the touch Y that offsets are measured from, and it is reset when a pull begins so
	 * the height grows from zero; lastOffset is the previous offset, used to spot when the
	 * threshold is crossed.
	 */
	private volatile int startY;
	private volatile int lastOffset;
	/**
	 * These values are in dp until init rescales them to pixels in place, so with density 2 the
	 * values 60, 160 and 5 become 120, 160*2=320 and 10 px. A value set after init is read as
	 * pixels, and a second init call scales it again.
	 */
	public int PULL_THRESHOLD = 60; // 刷新临界值
	public int PULL_MAXSIZE = 160; // 下拉后最大距离
	public int PULL_MIN = 5; // 下拉开始距离
	public int ROLLBACK_TIME = 400; // 归位动画的时间
	public int STUCK_TIME = 500; // 刷新结束后的停留时间

	/**
	 * Applies when the first and last items are both visible, as in a short list, and only one
	 * pull direction may be armed.
	 */
	private boolean showRefreshFirst = true; // 同时到顶部和底部以刷新优先
	private boolean isNoMore;
	private boolean isRefreshEnable = true;
	private boolean isMoreEnable = true;

	/**
	 * When true, the footer keeps its natural height and loading more starts as soon as the end is
	 * reached, with no pull.
	 */
	private boolean isAlwaysShowMore; // 是否总是显示moreFootView
	/**
	 * When true, onInterceptTouchEvent also requires a mostly vertical gesture before the list
	 * takes over a touch from its children.
	 */
	private boolean interceptEvent = false;

	/**
	 * requestRefresh and requestMore must later be answered with the success or fail methods.
	 * Until then the state stays REFRESH or MORE, and onTouchEvent arms a new pull only from IDLE.
	 */
	private RefreshListener refreshListener;
	private MoreListener moreListener;
	private RefreshStateListener refreshStateListener;
	private MoreStateListener moreStateListener;
	private PullScrollListener pullScrollListener;;

	/**
	 * ROLLBACK covers both the release animation and the result pause. REFRESH and MORE mean a
	 * request is pending. ALWAYS_MORE is a pending automatic load in always-show mode.
	 */
	private enum PullListState {
		IDLE, READY, PULL_HEADER, PULL_FOOTER, ROLLBACK, REFRESH, MORE, ALWAYS_MORE
	}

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
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 60 dp at density 1.5 gives
	 * 90.5, which becomes 90.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public boolean isInterceptEvent() {
		return interceptEvent;
	}

	public void setInterceptEvent(boolean interceptEvent) {
		this.interceptEvent = interceptEvent;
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

	public boolean isRefreshEnable() {
		return isRefreshEnable;
	}

	public void setRefreshEnable(boolean isRefreshEnable) {
		this.isRefreshEnable = isRefreshEnable;
	}

	public boolean isMoreEnable() {
		return isMoreEnable;
	}

	/**
	 * Disabling also marks the list as having no more data, which collapses the footer and forces
	 * IDLE. Enabling restores the footer's wrap-content height. Either way setNoMore reads
	 * moreFooterView's layout params, so init must have received a footer first.
	 */
	public void setMoreEnable(boolean isMoreEnable) {
		this.isMoreEnable = isMoreEnable;
		setNoMore(isMoreEnable ? false : true);
	}

	public View getMoreFooterView() {
		return moreFooterView;
	}

	/**
	 * Calls onRefreshIdle at once so the header can be drawn in its idle state. The view passed is
	 * null if this runs before init.
	 */
	public void setRefreshStateListener(RefreshStateListener refreshStateListener) {
		this.refreshStateListener = refreshStateListener;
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
	 * Only headerView and footerView are added to the list. refreshHeaderView and moreFooterView
	 * are the parts resized through FrameLayout.LayoutParams, which every later cast relies on.
	 */
	public void init(Activity activity, View headerView, View refreshHeaderView, View footerView, View moreFooterView, boolean isAlwaysShowMore) {
		this.activity = activity;
		this.isAlwaysShowMore = isAlwaysShowMore;
		handler = new Handler();

		pullListState = PullListState.IDLE;

		PULL_THRESHOLD = dp2px(activity, PULL_THRESHOLD);
		PULL_MAXSIZE = dp2px(activity, PULL_MAXSIZE);
		PULL_MIN = dp2px(activity, PULL_MIN);

		// 处理HeaderView
		if (refreshHeaderView != null) {
			this.refreshHeaderView = refreshHeaderView;
			// Zero height hides the refresh header until a pull grows it.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			this.refreshHeaderView.setLayoutParams(lp);
			setHeaderHeight(0, false);
			addHeaderView(headerView, null, false);
		}

		// 处理FooterView
		if (moreFooterView != null) {
			this.moreFooterView = moreFooterView;
			// In always-show mode the footer keeps its content height and is never collapsed here.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, isAlwaysShowMore ? LayoutParams.WRAP_CONTENT : 0);
			this.moreFooterView.setLayoutParams(lp);
			if (!isAlwaysShowMore) {
				setFooterHeight(0, false);
			}
			addFooterView(footerView, null, false);
		}

		// 处理PullList上下滑动和横向滑动的冲突
		gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				// 纵向距离比横向距离至少大1时，视为纵向滑动
				return Math.abs(distanceY) - 1 >= Math.abs(distanceX);
			}
		});

		// The pull logic depends on onScroll, so a later setOnScrollListener call would stop the
		// visibility flags from updating. Outside code receives scroll callbacks through
		// setPullScrollListener instead.
		this.setOnScrollListener(this);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalCount) {
		// lastItem is one past the last visible position: with first item 8, 3 visible and 11 in
		// total, lastItem is 11 >= 11, so the end is showing.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (totalCount > 0) {// 当totalCount大于0时，要判断第一个可见的View
			// 显示第一个item
			if (firstVisibleItem == 0) {
				this.isFirstItemShow = true;
			}
			else {
				this.isFirstItemShow = false;
			}
			// 显示最后一个item
			if (lastItem >= totalCount && !this.isNoMore) {
				this.isLastItemShow = true;
			}
			else {
				this.isLastItemShow = false;
			}

		}
		else { // totalCount等于0 的时候显示第一个和最后一个
			this.isFirstItemShow = true;
			this.isLastItemShow = true;
		}

		// 优先显示某一个View
		if (isFirstItemShow && isLastItemShow) {
			if (showRefreshFirst) {
				isLastItemShow = false;
			}
			else {
				isFirstItemShow = false;
			}
		}

		// 查看是否要自动请求更多数据
		if (isAlwaysShowMore && isLastItemShow) {
			isLastItemShow = false;
			// 自动请求
			if (pullListState == PullListState.IDLE && isMoreEnable && !isNoMore) {
				pullListState = PullListState.ALWAYS_MORE;
				setLoadingMoreView();
				if (moreListener != null) {
					moreListener.requestMore();
				}
				else {
					handler.postDelayed(new Runnable() {
						public void run() {
							successMore();
						}
					}, 1000);
				}
			}
		}

		if (pullScrollListener != null) {
			pullScrollListener.onPullScroll(firstVisibleItem, visibleItemCount, totalCount);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		int currentY = (int) ev.getY();
		// Any event reaching IDLE with an end visible arms READY and records startY. Because this
		// is an else-if chain, that same event cannot go on to start a pull.
		if ((isLastItemShow || isFirstItemShow) && pullListState == PullListState.IDLE) {
			startY = currentY;
			pullListState = PullListState.READY;
			Log.d("pullListView", "to Ready");
		}
		else if (pullListState == PullListState.READY) {
			if (action == MotionEvent.ACTION_UP) {
				pullListState = PullListState.IDLE;
				Log.d("pullListView", "to IDLE");
			}
			else if ((currentY - startY) >= PULL_MIN && isFirstItemShow && isRefreshEnable) {
				pullListState = PullListState.PULL_HEADER;
				readyRefreshView();
				startY = currentY;
				lastOffset = 0;
				setVerticalScrollBarEnabled(false);
			}
			else if ((startY - currentY) >= PULL_MIN && isLastItemShow && isMoreEnable) {
				pullListState = PullListState.PULL_FOOTER;
				readyMoreView();

				startY = currentY;
				lastOffset = 0;

				setVerticalScrollBarEnabled(false);
			}
		}
		else if (pullListState == PullListState.PULL_HEADER) {
			if (action == MotionEvent.ACTION_MOVE) {
				// 响应顶部的下拉刷新
				int offset = currentY - startY;
				// The state callbacks fire only when the offset crosses the threshold. With a
				// threshold of 120, moving from 100 to 130 sends onCanRefresh, and moving back
				// from 130 to 110 sends onRefreshReady.
				if (offset >= PULL_THRESHOLD && lastOffset < PULL_THRESHOLD) {
					setPullRefreshView();
				}
				else if (offset < PULL_THRESHOLD && lastOffset >= PULL_THRESHOLD) {
					readyRefreshView();
				}
				setHeaderHeight(offset, true);
				lastOffset = offset;
			}
			else {
				setVerticalScrollBarEnabled(true);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
				if (lp.height <= 0) {
					Log.d("pullListView", "to IDLE");
					pullListState = PullListState.IDLE;
					idleRefreshView();
					setHeaderHeight(0, true);
				}
				else {
					pullListState = PullListState.ROLLBACK;
					HeaderRollAnimation rollAnimation = new HeaderRollAnimation(lp.height, false);
					rollAnimation.setDuration(ROLLBACK_TIME);
					startAnimation(rollAnimation);
				}
			}
		}
		else if (pullListState == PullListState.PULL_FOOTER) {
			if (action == MotionEvent.ACTION_MOVE) {

				int offset = startY - currentY;
				if (offset >= PULL_THRESHOLD && lastOffset < PULL_THRESHOLD) {
					setPullMoreView();
				}
				else if (offset < PULL_THRESHOLD && lastOffset >= PULL_THRESHOLD) {
					readyMoreView();
				}
				setFooterHeight(offset, true);
				lastOffset = offset;
			}
			else {
				setVerticalScrollBarEnabled(true);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
				if (lp.height <= 0) {
					setFooterHeight(0, true);
					Log.d("pullListView", "to IDLE");
					pullListState = PullListState.IDLE;
					readyMoreView();
				}
				else {
					pullListState = PullListState.ROLLBACK;
					FooterRollAnimation rollAnimation = new FooterRollAnimation(lp.height, false);
					rollAnimation.setDuration(ROLLBACK_TIME);
					startAnimation(rollAnimation);
				}
			}
		}
		// The event is always passed on, so the list still scrolls normally while the header or
		// footer is resized.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptEvent) {
			// The non-short-circuit & makes the gesture detector see every event. The touch is
			// taken from the children only if ListView would intercept it and the gesture is
			// mostly vertical.
			return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
		}
		else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * Setting the height to 1.2 times the threshold, e.g. 120 to 144, makes HeaderRollAnimation
	 * settle at 120 rather than 0. It then ends with a nonzero height and enters REFRESH. The
	 * current state is not checked first.
	 */
	public void startRefresh() {
		readyRefreshView();
		setPullRefreshView();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
		lp.height = (int) (PULL_THRESHOLD * 1.2);
		refreshHeaderView.setLayoutParams(lp);
		pullListState = PullListState.ROLLBACK;
		HeaderRollAnimation rollAnimation = new HeaderRollAnimation(lp.height, false);
		rollAnimation.setDuration(ROLLBACK_TIME);
		startAnimation(rollAnimation);
	}

	/**
	 * Only a pending refresh is acted on, so late or repeated calls do nothing. The footer is
	 * restored because fresh data may have more pages. The header is animated from the threshold
	 * height down to 0 only after the success view has shown for STUCK_TIME ms.
	 */
	public void successRefresh() {
		if (pullListState == PullListState.REFRESH) {
			pullListState = PullListState.ROLLBACK;

			if (moreFooterView != null) {
				setNoMore(false);
			}

			setRefreshFinishView();
			handler.postDelayed(new Runnable() {
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
					HeaderRollAnimation rollAnimation = new HeaderRollAnimation(lp.height, false);
					rollAnimation.setDuration(ROLLBACK_TIME);
					startAnimation(rollAnimation);
				}
			}, STUCK_TIME);
		}
	}

	/**
	 * The same as successRefresh except that the fail view is shown and the no-more flag is left
	 * unchanged.
	 */
	public void failRefresh() {
		if (pullListState == PullListState.REFRESH) {
			pullListState = PullListState.ROLLBACK;
			setRefreshFailView();
			handler.postDelayed(new Runnable() {
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
					HeaderRollAnimation rollAnimation = new HeaderRollAnimation(lp.height, false);
					rollAnimation.setDuration(ROLLBACK_TIME);
					startAnimation(rollAnimation);
				}
			}, STUCK_TIME);
		}
	}

	/**
	 * A pulled load shows its result and rolls the footer back after STUCK_TIME. An automatic load
	 * in always-show mode just returns to IDLE and leaves the footer at full height.
	 */
	public void successMore() {
		if (pullListState == PullListState.MORE) {
			pullListState = PullListState.ROLLBACK;
			setMoreFinishView();
			handler.postDelayed(new Runnable() {
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
					FooterRollAnimation rollAnimation = new FooterRollAnimation(lp.height, false);
					rollAnimation.setDuration(ROLLBACK_TIME);
					startAnimation(rollAnimation);
				}
			}, STUCK_TIME);
		}
		else if (pullListState == PullListState.ALWAYS_MORE) {
			pullListState = PullListState.IDLE;
			idleMoreView();
		}
	}

	/**
	 * Setting true collapses the footer and forces IDLE from any state, including during a pull or
	 * a pending request. Setting false gives the footer back its content height.
	 */
	public void setNoMore(boolean isNoMore) {
		this.isNoMore = isNoMore;
		if (isNoMore == false) {

			ViewGroup.LayoutParams lp = moreFooterView.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			moreFooterView.setLayoutParams(lp);
		}
		else {
			pullListState = PullListState.IDLE;
			ViewGroup.LayoutParams lp = moreFooterView.getLayoutParams();
			lp.height = 0;
			moreFooterView.setLayoutParams(lp);
		}
	}

	/**
	 * Mirrors successMore but shows the fail view.
	 */
	public void failMore() {
		if (pullListState == PullListState.MORE) {
			pullListState = PullListState.ROLLBACK;
			setMoreFailView();
			handler.postDelayed(new Runnable() {
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
					FooterRollAnimation rollAnimation = new FooterRollAnimation(lp.height, false);
					rollAnimation.setDuration(ROLLBACK_TIME);
					startAnimation(rollAnimation);
				}
			}, STUCK_TIME);
		}
		else if (pullListState == PullListState.ALWAYS_MORE) {
			pullListState = PullListState.IDLE;
			idleMoreView();
		}
	}

	public void setPullScrollListener(PullScrollListener pullScrollListener) {
		this.pullScrollListener = pullScrollListener;
	}

	public interface RefreshStateListener {
		void onRefreshIdle(View refreshHeaderView);

		void onRefreshReady(View refreshHeaderView);

		void onCanRefresh(View refreshHeaderView);

		void onStartRefresh(View refreshHeaderView);

		void onRefreshSuccess(View refreshHeaderView);

		void onRefreshFail(View refreshHeaderView);
	}

	public interface RefreshListener {
		void requestRefresh();
	}

	public interface MoreStateListener {
		void onMoreIdle(View moreFooterView);

		void onMoreReady(View moreFooterView);

		void onCanMore(View moreFooterView);

		void onStartMore(View moreFooterView);

		void onMoreSuccess(View moreFooterView);

		void onMoreFail(View moreFooterView);
	}

	public interface MoreListener {
		void requestMore();
	}

	public interface PullScrollListener {
		void onPullScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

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
	 * The idle notice is posted to the handler, so it runs after the current call returns, unlike
	 * the other notices, which run synchronously.
	 */
	protected void idleMoreView() {
		if (moreStateListener != null) {
			handler.post(new Runnable() {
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
	 * Clamps the offset to the range 0 to PULL_MAXSIZE, e.g. with a maximum of 320, 400 becomes
	 * 320 and -10 becomes 0. It relayouts and scrolls to the top only when the height actually
	 * changes.
	 */
	private void setHeaderHeight(int offset, boolean scrollToTop) {
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams();
		offset = offset > PULL_MAXSIZE ? PULL_MAXSIZE : offset;
		offset = offset < 0 ? 0 : offset;
		if (lp.height != offset) {
			lp.height = offset;
			refreshHeaderView.setLayoutParams(lp);
			if (scrollToTop) {
				setSelection(0);
			}
		}
	}

	/**
	 * Clamps the offset like setHeaderHeight, but the scroll toward the end runs on every call,
	 * even if the height is unchanged, and is skipped when the adapter is empty.
	 */
	private void setFooterHeight(int offset, boolean scrollToBottom) {
		Log.e("PullListView", offset+":"+scrollToBottom);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) moreFooterView.getLayoutParams();
		offset = offset > PULL_MAXSIZE ? PULL_MAXSIZE : offset;
		offset = offset <= 0 ? 0 : offset;
		if (lp.height != offset) {
			lp.height = offset;
			moreFooterView.setLayoutParams(lp);
		}
		if (scrollToBottom && getAdapter().getCount()>0) {
			setSelection(getAdapter().getCount() + 2);
		}
	}

	/**
	 * Animates the header height from startY toward 0, or toward PULL_THRESHOLD if startY is above
	 * it. With a threshold of 120, a start of 200 gives a delta of -80 and a height of 160 halfway
	 * through, while a start of 90 collapses to 0. Every construction here passes alwaysTop as
	 * false, so the animation never scrolls.
	 */
	private class HeaderRollAnimation extends Animation {
		private int mStartY;
		private int mEndY;
		private boolean alwaysTop;
		private int mCurY;
		private int mDeltaY;

		public HeaderRollAnimation(int startY, boolean alwaysTop) {
			mStartY = startY;
			this.alwaysTop = alwaysTop;

			mCurY = startY;
			if (startY <= PULL_THRESHOLD) {
				mEndY = 0;
			}
			else {
				mEndY = PULL_THRESHOLD;
			}
			mDeltaY = mEndY - mStartY;

			this.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					PullListView.this.clearAnimation();
					// A nonzero final height means the header stopped at the threshold, so the
					// refresh starts. Without a refreshListener, successRefresh is called after 1
					// s.
					if (mCurY > 0) {
						pullListState = PullListState.REFRESH;
						setRefreshingView();
						if (refreshListener != null) {
							refreshListener.requestRefresh();
						}
						else {
							handler.postDelayed(new Runnable() {
								public void run() {
									successRefresh();
								}
							}, 1000);
						}
					}
				}
			});
		}

		protected final void applyTransformation(float interpolatedTime, Transformation t) {
			mCurY = (int) (mStartY + interpolatedTime * mDeltaY);
			// A height of zero during ROLLBACK completes the collapse back to IDLE. mCurY is then
			// 0, so onAnimationEnd does not start another refresh.
			if (mCurY == 0) {
				if (pullListState == PullListState.ROLLBACK) {
					Log.d(PullListView.class.getCanonicalName(), "to IDLE");
					pullListState = PullListState.IDLE;
					idleRefreshView();
				}
			}
			setHeaderHeight(mCurY, alwaysTop);
		}

	}

	/**
	 * The footer counterpart of HeaderRollAnimation, with the same end-height rule. Stopping above
	 * zero starts a MORE request, and reaching zero during ROLLBACK returns to IDLE.
	 */
	private class FooterRollAnimation extends Animation {
		private int mStartY;
		private int mEndY;
		private boolean alwaysBottom;
		private int mCurY;
		private int mDeltaY;

		public FooterRollAnimation(int startY, boolean alwaysBottom) {
			mStartY = startY;
			this.alwaysBottom = alwaysBottom;

			mCurY = startY;
			if (startY <= PULL_THRESHOLD) {
				mEndY = 0;
			}
			else {
				mEndY = PULL_THRESHOLD;
			}
			mDeltaY = mEndY - mStartY;

			this.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					PullListView.this.clearAnimation();
					if (mCurY > 0) {
						pullListState = PullListState.MORE;
						setLoadingMoreView();
						if (moreListener != null) {
							moreListener.requestMore();
						}
						else {
							handler.postDelayed(new Runnable() {
								public void run() {
									successMore();
								}
							}, 1000);
						}
					}
				}
			});
		}

		protected final void applyTransformation(float interpolatedTime, Transformation t) {
			mCurY = (int) (mStartY + interpolatedTime * mDeltaY);

			if (mCurY == 0) {
				if (pullListState == PullListState.ROLLBACK) {
					Log.d("pullListView", "to IDLE");
					pullListState = PullListState.IDLE;
					idleMoreView();
				}
			}
			setFooterHeight(mCurY, alwaysBottom);
		}

	}
}
