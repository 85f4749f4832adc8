/*
 * Shows the classrooms returned by the classroom-list request in a paged, pull-to-refresh list and
 * handles actions on each entry. The list starts with autoRefresh, which calls refresh().
 * refresh() fetches the first page at offset 0 and replaces classroomList. loadMore() appends the
 * next page, using the current list size as the offset. The adapter reads the same classroomList
 * instance, so every change needs a notifyDataSetChanged call. Each row's "more" button opens a
 * popup that can open statistics or delete the classroom. A ClassroomStatusUpdateEvent reloads the
 * list from the first page.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassroomListResponse;
import com.zalbevia.teacher.response.vo.Classroom;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class LiveClassRoomListActivity extends BaseActivity {
    /**
     * Log tag used by the popup positioning logs in showPopupView.
     */
    private static final String TAG = "LiveClassRoomListActivity";


    private RecyclerView liveClassRoomLl;
    private SmartRefreshLayout liveCourseListSrl;
    /**
     * Backing list shared with the adapter. refresh clears and refills it, loadMore appends to it,
     * and deletion removes from it.
     */
    private List<Classroom> classroomList;
    private int pageNumber = 1;
    /**
     * Used both as the requested page size and as the threshold for enabling load-more: only a
     * full page keeps load-more on.
     */
    private int pageSize = 15;

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveClassRoomListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reloads the list when a classroom status changes. The hint view is hidden only if
     * autoRefresh returns true, so a call that does not start a refresh leaves any hint in place.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ClassroomStatusUpdateEvent event) {
        if (this.liveCourseListSrl.autoRefresh()) {
            hideHintView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_my_live_class);
        // initData must run before initView, because the adapter is built with classroomList and
        // would otherwise receive null.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares the configuration orientation with the Configuration landscape constant, so
        // this forces portrait whenever the screen is in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initData() {
        classroomList = new ArrayList<>();
    }

    private MyLiveCourseListAdapter adapter;

    private void initView() {
        // Uses the inherited title when it is non-empty, otherwise a default string resource.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.te_string_id1292) : title);
        addBackBtn();

        final TextView rightTextView = getRightTextView();
        rightTextView.setText(Utils.getApp().getString(R.string.te_string_id1293));
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_newlive);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set explicitly
        // here to a 20dp square.
        drawable.setBounds(0, 0, ViewUtils.dp2px(mActivity, 20), ViewUtils.dp2px(mActivity, 20));
        rightTextView.setCompoundDrawables(drawable, null, null, null);
        // the title ends where the new-class button begins, so the two don't overlap
        ((RelativeLayout.LayoutParams) getTitleTextView().getLayoutParams()).addRule(RelativeLayout.START_OF, R.id.header_righttextbtn);

        rightTextView.setOnClickListener((View view) -> {
            LiveClassCreateActivity.start(mActivity);
        });

        liveClassRoomLl = (RecyclerView) findViewById(R.id.live_course_list_rv);
        liveCourseListSrl = (SmartRefreshLayout) findViewById(R.id.live_course_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(liveCourseListSrl, mActivity);

        liveClassRoomLl.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new MyLiveCourseListAdapter(R.layout.te_item_live_course, classroomList);
        liveClassRoomLl.setAdapter(adapter);

        // Vertical spacing between rows. Adapter position 0 gets a 2dp top margin. Every other
        // position, including a detached view that reports -1, gets -18dp, which pulls the row up
        // to overlap the previous one by 18dp. All rows get 3dp on the left and right.
        liveClassRoomLl.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int i = parent.getChildAdapterPosition(view);
                if (i != 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, -18);
                } else {
                    outRect.top = ViewUtils.dp2px(mActivity, 2);
                }
                outRect.left = ViewUtils.dp2px(mActivity, 3);
                outRect.right = ViewUtils.dp2px(mActivity, 3);
            }
        });

        // Sends the pull-down gesture to refresh() and the pull-up gesture to loadMore().
        liveCourseListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        // Blocks touches on the list while a refresh or load-more is running, so rows can't be
        // clicked while the list is being replaced or extended.
        liveCourseListSrl.setDisableContentWhenRefresh(true);
        liveCourseListSrl.setDisableContentWhenLoading(true);
        // Starts the first load: autoRefresh shows the header and calls onRefresh, which calls
        // refresh().
        liveCourseListSrl.autoRefresh();
    }

    private void refresh() {
        // The third argument is the offset, so 0 always asks for the first page.
        networkManager.getClassroomList(null, pageSize, 0, new RequestListener<ClassroomListResponse>() {
            @Override
            public void onSuccess(ClassroomListResponse response) {
                // The list is cleared only on success, so a failed refresh keeps whatever was
                // shown before.
                classroomList.clear();
                liveCourseListSrl.finishRefresh(true);
                if (DataUtils.isListEmpty(response.classroomList)) {
                    // An empty result shows the empty-state hint. Tapping the hint retries, and
                    // the hint is hidden only if the refresh actually starts.
                    showHintView(R.drawable.bg_nonelive, onClickListener -> {
                        if (liveCourseListSrl.autoRefresh()) {
                            hideHintView();
                        }
                    });
                }
                // Example with pageSize 15: 15 items back enables load-more, 9 items or a null
                // list disables it.
                if (response.classroomList == null || response.classroomList.size() < pageSize) {
                    liveCourseListSrl.setEnableLoadMore(false);
                } else {
                    liveCourseListSrl.setEnableLoadMore(true);
                }
                if (response.classroomList != null) {
                    classroomList.addAll(response.classroomList);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                liveCourseListSrl.finishRefresh(false);
                // The no-network hint is shown only when nothing is on screen; otherwise the old
                // items stay visible and only the failure handler runs.
                if (classroomList.size() == 0) {
                    showHintView(R.drawable.bg_nonenet, onClickListener -> {
                        if (liveCourseListSrl.autoRefresh()) {
                            hideHintView();
                        }
                    });
                }
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    private void loadMore() {
        // The offset is the number of items already held. After one full page of 15, the next
        // request starts at 15. Local deletions shrink the list, so they also lower the next
        // offset.
        networkManager.getClassroomList(null, pageSize, classroomList.size(), new RequestListener<ClassroomListResponse>() {
            @Override
            public void onSuccess(ClassroomListResponse response) {
                liveCourseListSrl.finishLoadMore(true);
                if (response.classroomList == null || response.classroomList.size() < pageSize) {
                    liveCourseListSrl.setEnableLoadMore(false);
                } else {
                    liveCourseListSrl.setEnableLoadMore(true);
                }
                if (response.classroomList != null) {
                    classroomList.addAll(response.classroomList);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                // A failure leaves the list and the load-more setting as they were, so the user
                // can pull up again to retry.
                liveCourseListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }



    /**
     * Binds each Classroom into a te_item_live_course row. It holds the activity's classroomList,
     * so removals in the popup show up after notifyDataSetChanged.
     */
    public class MyLiveCourseListAdapter extends BaseQuickAdapter<Classroom, BaseViewHolder> {


        public MyLiveCourseListAdapter(int layoutResId, @Nullable List<Classroom> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Classroom item) {
            ImageView runningTagIv = (ImageView) helper.getView(R.id.live_running_tag_iv);
            TERoundTextView statusRtv = (TERoundTextView) helper.getView(R.id.live_status_rtv);
            RoundedImageView teacherPortraitRiv = (RoundedImageView) helper.getView(R.id.teacher_portrait_riv);
            RoundedImageView courseCoverRiv = (RoundedImageView) helper.getView(R.id.live_course_cover_riv);
            LinearLayout moreContainerLl = (LinearLayout) helper.getView(R.id.more_container_ll);

            // Rows are recycled, so an animation started for an earlier item is stopped before
            // this item decides whether to run it.
            AnimationDrawable runningAnimationDrawable = (AnimationDrawable) runningTagIv.getDrawable();
            if (runningAnimationDrawable.isRunning()) {
                runningAnimationDrawable.stop();
            }

            // Status 1 shows the more button and a yellow tag. Status 2 or 3 hides the more button
            // and tag and runs the animated indicator. Any other status shows the more button,
            // with a blue tag when recordStatus is 3 and a black tag otherwise.
            if (item.status == 1) {
                moreContainerLl.setVisibility(View.VISIBLE);
                runningTagIv.setVisibility(View.GONE);
                statusRtv.setVisibility(View.VISIBLE);
                statusRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_yellow_e));
                statusRtv.setText(Utils.getApp().getString(R.string.te_string_id1296));
            } else {
                if (item.status == 2 || item.status == 3) {
                    moreContainerLl.setVisibility(View.GONE);
                    runningTagIv.setVisibility(View.VISIBLE);
                    statusRtv.setVisibility(View.GONE);
                    runningAnimationDrawable.start();
                } else {
                    moreContainerLl.setVisibility(View.VISIBLE);
                    if (item.recordStatus == 3) {
                        runningTagIv.setVisibility(View.GONE);
                        statusRtv.setVisibility(View.VISIBLE);
                        statusRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_i));
                        statusRtv.setText(Utils.getApp().getString(R.string.te_string_id38));
                    } else {
                        runningTagIv.setVisibility(View.GONE);
                        statusRtv.setVisibility(View.VISIBLE);
                        statusRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
                        statusRtv.setText(Utils.getApp().getString(R.string.te_string_id1299));
                    }
                }
            }

            // Teacher portrait and cover are loaded through ImageManager into the row's rounded
            // image views.
            ImageManager.GetInstance().displayPortrait(item.teacher.portraitUrl, teacherPortraitRiv);
            ImageManager.GetInstance().displayBookCoverLandscapeImage(item.coverUrl, courseCoverRiv);
            helper.setText(R.id.teacher_name_tv, item.teacher.name);
            helper.setText(R.id.live_course_title_tv, item.title);
            helper.setText(R.id.live_time_tv, CommonUtils.GetCommonDateAndTimeString(item.estimateStartTime, Utils.getApp().getString(R.string.te_string_id2546)));
            // The Classroom is stored as the view tag on the row and on the more container. One
            // shared listener instance serves every row, and each listener reads the clicked item
            // back from the tag.
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(onClickListener);

            moreContainerLl.setTag(item);
            moreContainerLl.setOnClickListener(moreListener);
        }

        /**
         * A row tap reads the tagged Classroom and opens the live class by its id through the
         * activity.
         */
        public View.OnClickListener onClickListener = its -> {
            Classroom classroom = (Classroom) its.getTag();
            LiveClassRoomListActivity.this.mActivity.gotoClassLive(classroom.id);
        };

        public View.OnClickListener moreListener = its -> {
            Classroom classroom = (Classroom) its.getTag();
            showPopupView(its, classroom);
        };

        /**
         * Builds a new popup on every call. Inflating against the content root with attachToRoot
         * false lets layout params resolve without attaching the view. The popup is 135dp wide,
         * wraps its height and is focusable.
         */
        private void showPopupView(View gotoMoreIb, Classroom item) {
            final View popupView = getLayoutInflater().inflate(R.layout.te_popupwindow_handlelive, (ViewGroup) findViewById(android.R.id.content), false);
            ImageView popupWindowBgIv = popupView.findViewById(R.id.popup_window_bg_iv);
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewUtils.dp2px(getApplicationContext(), 135), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            // An empty bitmap background is set, which older PopupWindow implementations need to
            // handle outside touches and dismiss.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            TextView popupFirstTv = popupView.findViewById(R.id.popup_first); // 查看课堂数据
            TextView popupSecondTv = popupView.findViewById(R.id.popup_second); // 删除课程
            View dividerFirstView = popupView.findViewById(R.id.divider_first);

            popupSecondTv.setText(Utils.getApp().getString(R.string.te_string_id2545));
            // The statistics entry and its divider appear only for status 4 or 5; for any other
            // status both are hidden.
            if (item.status != 5 && item.status != 4) {
                dividerFirstView.setVisibility(View.GONE);
                popupFirstTv.setVisibility(View.GONE);
            } else {
                popupFirstTv.setText(Utils.getApp().getString(R.string.te_string_id1297));
                popupFirstTv.setOnClickListener(view -> {
                    ClassStatisticsActivity.Start(mActivity, item.id);
                    popupWindow.dismiss();
                });
            }

            // The delete entry opens a confirmation dialog and dismisses the popup right away,
            // before the user answers.
            popupSecondTv.setOnClickListener(view -> {
                showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id1294), v -> {
                    // On confirm, a loading overlay covers the request. On success, the item is
                    // removed from the shared list by reference and the list redraws. On failure,
                    // only the overlay is cleared and the error handler runs.
                    showLoading(null, STYLE_TRANSPARENT);
                    networkManager.deleteClassroom(item.id, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            classroomList.remove(item);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable throwable) {
                            hideLoading();
                            networkManager.handleNetworkFailure(exception, throwable);
                        }
                    });
                }, null);
                popupWindow.dismiss();
            });

            // 逻辑：在按钮下方显示，如果下方高度不够，就在上方显示
            // 1. 计算View所在的位置，以及长宽
            int[] location = new int[2];
            // Screen coordinates are used because they are compared against the full display
            // height below.
            gotoMoreIb.getLocationOnScreen(location);
            Log.i(TAG, "showPopupView -> location: " + Arrays.toString(location));
            int anchorX = location[0];
            int anchorY = location[1];
            int anchorHeight = gotoMoreIb.getHeight();
            // 2. 计算屏幕的高度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            // 3. View的高度+location对应到屏幕上的y值+popupWindow的高度 一定要小于 屏幕的高度，才可以向下显示
            popupWindow.getContentView().measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int popupHeight = popupWindow.getContentView().getMeasuredHeight();
            // Example: anchorY 1800, anchor height 60, popup 300 and screen 2000 give 2160 > 2000,
            // so the popup opens above the button.
            boolean canShowDown = anchorY + anchorHeight + popupHeight <= screenHeight ? true : false;
            Log.i(TAG, String.format(Locale.getDefault(), "showPopupView: anchorX: %d, anchorY: %d, anchorHeight: %d, screenHeight: %d, popupHeight: %d, canShowDown: %b", ViewUtils.px2dp(getApplicationContext(), anchorX), ViewUtils.px2dp(getApplicationContext(), anchorY), ViewUtils.px2dp(getApplicationContext(), anchorHeight), ViewUtils.px2dp(getApplicationContext(), screenHeight), ViewUtils.px2dp(getApplicationContext(), popupHeight), canShowDown));
            if (canShowDown) {
                // Opens below the button, shifted 90dp left, with a vertical offset of -50 raw
                // pixels (not converted from dp).
                popupWindow.showAsDropDown(gotoMoreIb, ViewUtils.dp2px(getApplicationContext(), -90), -50);
            } else {
                // When shown above, the background image is mirrored vertically. The popup bottom
                // is placed at the anchor's top with the same 90dp left shift. The flip does not
                // carry over to later popups, because each popup inflates a fresh view.
                popupWindowBgIv.setScaleY(-1);
                popupWindow.showAtLocation(gotoMoreIb, Gravity.NO_GRAVITY, anchorX - ViewUtils.dp2px(getApplicationContext(), 90), anchorY - popupHeight);
            }
        }
    }
}
