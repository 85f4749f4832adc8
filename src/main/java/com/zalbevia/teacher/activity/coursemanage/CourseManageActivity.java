/*
 * Lists an organisation's course plans in a paged pull-to-refresh list and lets the user open,
 * enable or disable, or delete each one. start puts the organisation id into the intent, and
 * onCreate reads it, wires the views and runs a first refresh with a loading dialog. refresh
 * replaces the adapter data with the first batch. loadMore appends the next batch, using the count
 * already loaded. Both turn load-more off once the loaded count reaches the server's total. The
 * inner adapter draws the rows, and its overflow popup's toggle and delete actions change the
 * shared adapter data in place instead of refetching.
 */
package com.zalbevia.teacher.activity.coursemanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseplanBriefListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseManageActivity extends BaseActivity {

    /**
     * Number of course plans asked for by each request in both refresh and loadMore.
     */
    public final static int PAGE_SIZE = 15;

    /**
     * Intent extra key for the organisation id, written by start and read back by initData.
     */
    public final static String INTENT_ORG_ID = "intent_org_id";

    private RecyclerView courseListRv;
    private SmartRefreshLayout courseListSrl;
    private CourseAdapter courseAdapter;
    /**
     * Organisation id from the intent, or 0 when the extra is absent. It is sent with every list
     * request and passed on to CoursePlanActivity.
     */
    private int orgId;
    /**
     * Sent as the status argument of every list request; nothing in this class changes it.
     */
    private byte status = 0;

    /**
     * Opens this screen with orgId stored under INTENT_ORG_ID, the same key initData reads.
     */
    public static void start(Context context, int orgId) {
        Intent intent = new Intent(context, CourseManageActivity.class);
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_course_manage);
        // initData must run before refresh because the request reads orgId. initView must also run
        // first so the refresh layout and adapter exist when the callback fires.
        initData();
        initView();
        // Passes true because no pull gesture is in progress whose header animation could show
        // progress, so the loading dialog is used instead.
        refresh(true);
    }

    private void initData() {
        Intent intent = getIntent();
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_courseplan_manage));
        addBackBtn();

        courseListRv = findViewById(R.id.course_list_rv);
        courseListSrl = findViewById(R.id.course_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(courseListSrl, mActivity);

        // A pull-down runs refresh(false), so the header animation shows progress rather than a
        // dialog. A pull-up at the list end runs loadMore.
        courseListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        courseListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Gives every card a 16dp margin on the left, right and top, but a bottom margin only on
        // the last card, so neighbouring cards sit 16dp apart rather than 32dp. With 3 items,
        // positions 0 and 1 get bottom 0 and position 2 gets 16dp.
        courseListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int dp16 = ViewUtils.dp2px(mActivity, 16);
                outRect.left = dp16;
                outRect.right = dp16;
                outRect.top = dp16;
                if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = dp16;
                } else {
                    outRect.bottom = 0;
                }
            }
        });
        courseAdapter = new CourseAdapter(R.layout.te_item_coursemanage_course, new ArrayList<CourseplanBrief>());
        // Opens the tapped plan's detail screen, passing that row's object from the adapter list
        // and the same orgId.
        courseAdapter.setOnItemClickListener((adapter, view, position) -> {
            CoursePlanActivity.start(mActivity, courseAdapter.getData().get(position), orgId);
        });
        courseListRv.setAdapter(courseAdapter);
    }

    /**
     * Reloads from the start, replacing what is shown. showLoadingV picks the progress display:
     * the loading dialog (first load or hint retry) or the pull-to-refresh header. Each callback
     * closes whichever one was opened.
     */
    public void refresh(boolean showLoadingV) {
        if (showLoadingV) {
            showLoading("");
        }
        // Removes any earlier empty or error hint so it does not cover the list while reloading.
        hideHintView();

        // The fifth argument is 0 here; loadMore passes the number of rows already held in the
        // same position to get the following batch.
        networkManager.getCourseList(orgId, status,
                PAGE_SIZE,
                null,
                0,
                null,
                new RequestListener<CourseplanBriefListResponse>() {
                    @Override
                    public void onSuccess(CourseplanBriefListResponse response) {
                        if (showLoadingV) {
                            hideLoading();
                        } else {
                            courseListSrl.finishRefresh();
                        }
                        // Old rows are dropped only after a successful response, so a failed
                        // refresh keeps the previous list on screen.
                        courseAdapter.getData().clear();
                        courseAdapter.addData(response.courseplanList);
                        courseAdapter.notifyDataSetChanged();
                        // An empty result shows a no-data hint; tapping it retries with the
                        // loading dialog.
                        if (DataUtils.isListEmpty(courseAdapter.getData())) {
                            showHintView(R.drawable.bg_noneanydata, view -> {
                                refresh(true);
                            });
                        }
                        // Load-more stays on only while fewer rows are held than totalCount. With
                        // totalCount 40 and batches of 15, 15 and 10, it stays on after 15 and 30
                        // rows and turns off at 40.
                        if (courseAdapter.getData().size() >= response.totalCount) {
                            courseListSrl.setEnableLoadMore(false);
                        } else {
                            courseListSrl.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable throwable) {
                        if (showLoadingV) {
                            hideLoading();
                        } else {
                            courseListSrl.finishRefresh(false);
                        }
                        networkManager.handleNetworkFailure(ex, throwable);
                        // The network hint appears only when no rows are held; a failed refresh
                        // over existing rows leaves them in place.
                        if (DataUtils.isListEmpty(courseAdapter.getData())) {
                            showHintView(R.drawable.bg_nonenet, view -> {
                                refresh(true);
                            });
                        }
                    }
                });
    }

    /**
     * Appends the next batch, sending the current row count where refresh sends 0; for example, 15
     * loaded rows ask for what follows the first 15. No dialog is shown because the load-more
     * footer shows progress.
     */
    public void loadMore() {
        networkManager.getCourseList(orgId,
                status,
                PAGE_SIZE,
                null,
                courseAdapter.getData().size(),
                null,
                new RequestListener<CourseplanBriefListResponse>() {
                    @Override
                    public void onSuccess(CourseplanBriefListResponse response) {
                        courseListSrl.finishLoadMore();
                        courseAdapter.addData(response.courseplanList);
                        courseAdapter.notifyDataSetChanged();
                        if (courseAdapter.getData().size() >= response.totalCount) {
                            courseListSrl.setEnableLoadMore(false);
                        } else {
                            courseListSrl.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable throwable) {
                        networkManager.handleNetworkFailure(ex, throwable);
                        // false ends the footer animation as failed and leaves load-more enabled,
                        // so the user can pull up again.
                        courseListSrl.finishLoadMore(false);
                    }
                });
    }

    /**
     * Binds CourseplanBrief rows and owns the overflow popup. Its getData list is the same one
     * that refresh and loadMore fill, so removals made here also change the count loadMore sends.
     */
    class CourseAdapter extends BaseQuickAdapter<CourseplanBrief, BaseViewHolder> {

        public CourseAdapter(int layoutResId, List<CourseplanBrief> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseplanBrief item) {

            ImageView moreIv = helper.getView(R.id.item_more_iv);
            // The row's item is stored as the tag so the single shared moreOnClickListener can
            // tell which plan was tapped. The tag is set again on every bind because rows are
            // recycled.
            moreIv.setTag(item);
            moreIv.setOnClickListener(moreOnClickListener);
            // Hides the overflow button when the plan allows neither toggling nor deleting, so the
            // popup is never opened with no entries.
            if (!item.deleteEnabled && !item.statusToggleEnabled) {
                moreIv.setVisibility(View.GONE);
            } else {
                moreIv.setVisibility(View.VISIBLE);
            }

            helper.setText(R.id.item_course_title_tv, item.title);
            // Shows a label prefix followed by the creation time, which CommonUtils formats with a
            // pattern taken from resources.
            helper.setText(R.id.item_course_create_time_tv,
                    Utils.getApp().getString(R.string.te_string_id630) + CommonUtils.GetCommonDateAndTimeString(item.createTime,
                            Utils.getApp().getString(R.string.te_string_id1608)
                    ));
            // The lesson count is optional. The else branch is needed to hide the label again on a
            // recycled row that showed one before.
            if (item.lessonCount != null) {
                helper.setVisible(R.id.item_course_lesson_count_tv, true);
                helper.setText(R.id.item_course_lesson_count_tv,
                        Utils.getApp().getString(R.string.te_standard_lesson_count)
                                + String.format(Utils.getApp().getString(R.string.te_courseplan_lesson_count2),
                                CommonUtils.getDecimalStrOfLastNoZero(item.lessonCount.doubleValue())));
            } else {
                helper.setVisible(R.id.item_course_lesson_count_tv, false);
            }


            TERoundTextView statusRtv = helper.getView(R.id.item_course_status_rtv);
            // Every status other than STATUS_UNABLE is drawn in the green enabled style.
            if (item.status == CourseplanBrief.STATUS_UNABLE) {
                statusRtv.setSolidColor(Color.parseColor("#FFF3EF"));
                statusRtv.setTextColor(Color.parseColor("#FF715A"));
                statusRtv.setText(Utils.getApp().getString(R.string.te_courseplan_unable));
            } else {
                statusRtv.setSolidColor(Color.parseColor("#EBFEE6"));
                statusRtv.setTextColor(Color.parseColor("#60B850"));
                statusRtv.setText(Utils.getApp().getString(R.string.te_courseplan_enable));
            }

        }

        private View.OnClickListener moreOnClickListener = v -> {
            CourseplanBrief item = (CourseplanBrief) v.getTag();
            showPopupView(v, item);
        };

        /**
         * Shows a 150dp-wide popup beside the overflow button. The first entry is the status
         * toggle when allowed, otherwise delete; when both are allowed, delete is the second
         * entry.
         */
        private void showPopupView(View parentV, CourseplanBrief item) {
            int popupViewHeight;
            // The popup height is WRAP_CONTENT and not known before showing, so a fixed estimate
            // for two entries (173dp) or one (117dp) decides the placement further down.
            if (item.statusToggleEnabled && item.deleteEnabled) {
                popupViewHeight = ViewUtils.dp2px(mActivity, 173);
            } else {
                popupViewHeight = ViewUtils.dp2px(mActivity, 117);
            }
            View contentView = getLayoutInflater().inflate(R.layout.te_popupwindow_handlelive, null);
            final PopupWindow popupWindow = new PopupWindow(contentView,
                    ViewUtils.dp2px(getApplicationContext(), 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            TextView firstTv = contentView.findViewById(R.id.popup_first);
            TextView secondTv = contentView.findViewById(R.id.popup_second);
            View divider1V = contentView.findViewById(R.id.divider_first);
            ImageView popupBgIv = contentView.findViewById(R.id.popup_window_bg_iv);

            // Requests the opposite status. The popup is dismissed right away while the
            // transparent loading dialog covers the request.
            View.OnClickListener toggleOnClickListener = view -> {
                showLoading("", STYLE_TRANSPARENT);
                int newStatus = item.status == CourseplanBrief.STATUS_ENABLE ? CourseplanBrief.STATUS_UNABLE : CourseplanBrief.STATUS_ENABLE;
                networkManager.toggleCourseplanStatus(item.id, (byte) newStatus, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        // On success the local item's status is flipped to match and all rows are
                        // rebound, without refetching the list.
                        if (item.status == CourseplanBrief.STATUS_ENABLE) {
                            item.status = 2;
                        } else {
                            item.status = 1;
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(ex, throwable);
                    }
                });
                popupWindow.dismiss();
            };

            // Deleting asks for confirmation first, and cancel does nothing. The popup closes as
            // soon as the dialog is shown.
            View.OnClickListener deleteOnClickListener = view -> {
                DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.te_courseplan_delete_lesson_tip),
                        v -> {
                            showLoading("", STYLE_TRANSPARENT);
                            networkManager.deleteCourseplan(item.id, new RequestListener<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse response) {
                                    hideLoading();
                                    // Removes the item from the shared data list, so the row count
                                    // that loadMore sends drops by one as well.
                                    getData().remove(item);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(BaseException ex, Throwable throwable) {
                                    hideLoading();
                                    networkManager.handleNetworkFailure(ex, throwable);
                                }
                            });
                        },
                        null);
                popupWindow.dismiss();
            };

            // Three layouts are possible: toggle plus delete, toggle only, or delete alone in the
            // first slot. The divider is shown only together with the second entry.
            if (item.statusToggleEnabled) {
                if (item.status == CourseplanBrief.STATUS_ENABLE) {
                    firstTv.setText(Utils.getApp().getString(R.string.te_courseplan_unable));
                } else {
                    firstTv.setText(Utils.getApp().getString(R.string.te_courseplan_enable));
                }
                firstTv.setOnClickListener(toggleOnClickListener);
                if (item.deleteEnabled) {
                    secondTv.setText(Utils.getApp().getString(R.string.te_string_id664));
                    secondTv.setOnClickListener(deleteOnClickListener);
                    secondTv.setVisibility(View.VISIBLE);
                    divider1V.setVisibility(View.VISIBLE);
                } else {
                    secondTv.setVisibility(View.GONE);
                    divider1V.setVisibility(View.GONE);
                }
            } else {
                firstTv.setText(Utils.getApp().getString(R.string.te_string_id664));
                firstTv.setOnClickListener(deleteOnClickListener);
                secondTv.setVisibility(View.GONE);
                divider1V.setVisibility(View.GONE);
            }



            // location[1] is the anchor's top edge on the screen, in pixels.
            int[] location = new int[2];
            parentV.getLocationOnScreen(location);

            // Show the popup above the anchor when it would run past the bottom of the screen
            if (location[1] + parentV.getHeight() + popupViewHeight > ScreenUtils.getScreenHeight()) {
                // Example at 3px per dp: a two-entry popup is 519px. An anchor at y 1900 with
                // height 72 on a 2340px screen gives 1900+72+519 = 2491 > 2340. The y offset is
                // then 90-519-72 = -501px, which puts the popup's bottom edge 30dp below the
                // anchor's top. The background image is also swapped.
                popupWindow.showAsDropDown(parentV,
                        ViewUtils.dp2px(getApplicationContext(),-91),
                        ViewUtils.dp2px(getApplicationContext(),30) - popupViewHeight - parentV.getHeight());
                popupBgIv.setBackgroundResource(R.drawable.img_xiantanchuang);
            } else {
                // Otherwise the popup opens below, raised 10dp into the anchor and shifted 91dp
                // left as in the upper case, keeping the layout's own background.
                popupWindow.showAsDropDown(parentV,
                        ViewUtils.dp2px(getApplicationContext(),-91),
                        ViewUtils.dp2px(getApplicationContext(),-10));
            }
        };
    }

}
