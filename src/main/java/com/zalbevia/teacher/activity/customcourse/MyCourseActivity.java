/*
 * Shows a paged list of the teacher's course plans and sends a tapped course on to class
 * selection. refresh fetches page 1 and replaces the shared courseplanBriefList, while loadMore
 * appends the next page, whose number it derives from the list size. Both of them turn load-more
 * on or off by comparing the list size with the server's total count. A course with exactly one
 * scheduled plan goes straight to gotoClazzSelect; otherwise a bottom dialog makes the user check
 * one plan first. gotoClazzSelect opens class selection directly for a single organization, or
 * opens an organization picker when there are several.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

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
import com.zalbevia.teacher.activity.SelectOrgActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseplanBriefListResponse;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.response.vo.courseplan.ScheduledCourseplan;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity {
    /**
     * Page size used by both refresh and loadMore; loadMore computes its page number from it, so
     * both requests must keep using the same value.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * Backing list shared with courseAdapter and mutated in place by both request callbacks,
     * followed each time by notifyDataSetChanged.
     */
    private List<CourseplanBrief> courseplanBriefList;

    private CourseAdapter courseAdapter;

    private SmartRefreshLayout courseListSrl;
    private RecyclerView courseListRv;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyCourseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_my_course);
        // initData has to run before initView because the adapter is built over this same list
        // instance.
        initData();
        initView();

        // The first load uses the blocking loading view rather than the pull-to-refresh header.
        refresh(true);
    }

    private void initData() {
        courseplanBriefList = new ArrayList<>();
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_my_course));
        addBackBtn();
        courseListSrl = findViewById(R.id.course_list_srl);
        courseListRv = findViewById(R.id.course_list_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(courseListSrl, mActivity);

        courseListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        courseAdapter = new CourseAdapter(R.layout.te_item_my_course, courseplanBriefList);
        courseAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The click position indexes courseplanBriefList directly, because the adapter is
            // backed by that same list.
            CourseplanBrief courseplanBrief = courseplanBriefList.get(position);
            if (courseplanBrief.scheduledCourseplans.size() == 1) {
                gotoClazzSelect(courseplanBrief, courseplanBrief.scheduledCourseplans.get(0));
            } else {//多个sc的话，弹框选
                // This branch also runs for a course with zero plans; its dialog lists nothing, so
                // confirm finds no checked plan and does nothing.
                showChooseTermDialog(courseplanBrief);
            }
        });
        courseListRv.setAdapter(courseAdapter);
        // Spacing is 16dp on the left, right and top of each row, except the first row, which gets
        // 20dp on top.
        courseListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                int itemPadding = ViewUtils.dp2px(mActivity, 16);
                if (childAdapterPosition == 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, 20);
                } else {
                    outRect.top = itemPadding;
                }
                outRect.left = itemPadding;
                outRect.right = itemPadding;
            }
        });

        courseListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-down calls refresh(false), so completion goes to finishRefresh instead of
                // hideLoading.
                refresh(false);
            }
        });
    }

    /**
     * Returns silently when the teacher has no organizations. With one organization it skips the
     * picker and passes that organization along directly.
     */
    private void gotoClazzSelect(CourseplanBrief courseplanBrief, ScheduledCourseplan scheduledCourseplan) {
        List<Organization> organizations = TeacherOrganizationManager.getInstance().getOrganizationList();
        if (DataUtils.isListEmpty(organizations)) {
            return;
        }
        if (organizations.size() == 1) {
            ClazzSelectActivity.start(mActivity, organizations.get(0), courseplanBrief, scheduledCourseplan);
        } else {
            // With several organizations, the course and the chosen plan travel to the picker as
            // JSON strings under these keys, together with the organization list.
            HashMap<String, String> objMap = new HashMap<>();
            objMap.put("INTENT_COURSEPLAN", DataUtils.Obj2JsonStr(courseplanBrief));
            objMap.put("INTENT_SCHEDULECOURSEPLAN", DataUtils.Obj2JsonStr(scheduledCourseplan));
            SelectOrgActivity.start(mActivity, 6, organizations, objMap);
        }
    }

    /**
     * showLoading decides whether progress appears as the full-screen loader or the pull header,
     * and which one is closed afterwards. Any earlier empty or error hint is cleared before the
     * request.
     */
    private void refresh(boolean showLoading) {
        if (showLoading) {
            showLoading("");
        }
        hideHintView();
        networkManager.getGlobalCourseplanList(1, PAGE_SIZE, new RequestListener<CourseplanBriefListResponse>() {
            @Override
            public void onSuccess(CourseplanBriefListResponse t) {
                if (showLoading) {
                    hideLoading();
                } else {
                    courseListSrl.finishRefresh();
                }
                // Page 1 replaces the list instead of appending to it, so a refresh never
                // duplicates rows.
                courseplanBriefList.clear();
                courseplanBriefList.addAll(t.courseplanList);
                courseAdapter.notifyDataSetChanged();
                // Load-more stays on while fewer items are held than totalCount. For example, 15
                // of 40 keeps it on, while 40 of 40 turns it off.
                if (courseplanBriefList.size() < t.totalCount) {
                    courseListSrl.setEnableLoadMore(true);
                } else {
                    courseListSrl.setEnableLoadMore(false);
                }
                // The empty-list hint has a retry action that reloads with the full-screen loader.
                if (DataUtils.isListEmpty(courseplanBriefList)) {
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty),
                            v -> refresh(true));
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable ex) {
                if (showLoading) {
                    hideLoading();
                } else {
                    courseListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(e, ex);
                // The network-error hint appears only when nothing is listed; previously loaded
                // rows stay visible after a failed refresh.
                if (DataUtils.isListEmpty(courseplanBriefList)) {
                    showHintView(R.drawable.bg_nonenet, v -> refresh(true));
                }
            }
        });
    }

    private void loadMore() {
        // Next page = size / PAGE_SIZE + 1, so 15 items request page 2 and 30 items request page
        // 3. This assumes every earlier page came back full.
        networkManager.getGlobalCourseplanList(courseplanBriefList.size() / PAGE_SIZE + 1, PAGE_SIZE, new RequestListener<CourseplanBriefListResponse>() {
            @Override
            public void onSuccess(CourseplanBriefListResponse t) {
                courseListSrl.finishLoadMore();
                // New items are appended, and load-more is then toggled by the same
                // size-versus-total rule as refresh.
                courseplanBriefList.addAll(t.courseplanList);
                courseAdapter.notifyDataSetChanged();
                if (courseplanBriefList.size() < t.totalCount) {
                    courseListSrl.setEnableLoadMore(true);
                } else {
                    courseListSrl.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable ex) {
                // Passing false marks the load as failed; the list is unchanged, so the next pull
                // requests the same page again.
                courseListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(e, ex);
            }
        });
    }

    /*
          多个月份的选择
     */
    private void showChooseTermDialog(CourseplanBrief courseplanBrief) {
        // Selection is stored in the isChecked flag on each plan object itself, so it outlives the
        // dialog, and reopening the dialog for the same course shows the earlier choice.
        Dialog bottomDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.te_dialog_custom_course_choose_term, null);
        TERoundTextView confirmRtv = contentView.findViewById(R.id.confirm_rtv);
        ImageView cancelIv = contentView.findViewById(R.id.cancel_iv);

        RecyclerView termRv = contentView.findViewById(R.id.term_rv);
        termRv.setLayoutManager(new LinearLayoutManager(mActivity));
        TermAdapter termAdapter = new TermAdapter(R.layout.te_item_term, courseplanBrief.scheduledCourseplans);
        // Single selection: every other plan is unchecked, the tapped one is checked, and the
        // whole list is redrawn.
        termAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<ScheduledCourseplan> scheduledCourseplans = courseplanBrief.scheduledCourseplans;
            for (int i = 0; i < scheduledCourseplans.size(); i++) {
                ScheduledCourseplan scheduledCourseplan = scheduledCourseplans.get(i);
                if (position != i && scheduledCourseplan.isChecked) {
                    scheduledCourseplan.isChecked = false;
                }
                if (position == i) {
                    scheduledCourseplan.isChecked = true;
                }
            }
            termAdapter.notifyDataSetChanged();
        });
        termRv.setAdapter(termAdapter);

        cancelIv.setOnClickListener((View view) -> bottomDialog.dismiss());

        // Confirm takes the first checked plan. If nothing is checked, the dialog stays open and
        // nothing happens.
        confirmRtv.setOnClickListener((View view) -> {
            //找到选择的课程
            ScheduledCourseplan chosenScheduledCourseplan = null;
            List<ScheduledCourseplan> scheduledCourseplans = courseplanBrief.scheduledCourseplans;
            for (int i = 0; i < scheduledCourseplans.size(); i++) {
                ScheduledCourseplan scheduledCourseplan = scheduledCourseplans.get(i);
                if (scheduledCourseplan.isChecked) {
                    chosenScheduledCourseplan = scheduledCourseplan;
                    break;
                }
            }
            if (chosenScheduledCourseplan == null) {
                return;
            }
            bottomDialog.dismiss();

            gotoClazzSelect(courseplanBrief, chosenScheduledCourseplan);
        });

        // The back key and outside touches are both disabled, so only the close icon or a
        // successful confirm dismisses the dialog.
        bottomDialog.setCancelable(false);

        bottomDialog.setContentView(contentView);

        // The height starts at a fixed 184dp, to which the list part is added.
        int height = ViewUtils.dp2px(mActivity, 48 + 48 + 48 + 40);//弹框固定高度+可滚动列表高度
        int recyclerViewHeight = 0;
        // With n below 5 plans, the list part is 48dp × (n − 2), floored at 0; otherwise it is
        // fixed at 3 rows. For example, 2 plans give 184dp, 4 give 280dp and 7 give 328dp.
        if (courseplanBrief.scheduledCourseplans.size() < 5) {
            recyclerViewHeight = ViewUtils.dp2px(mActivity, 48) * (courseplanBrief.scheduledCourseplans.size() - 2);
            recyclerViewHeight = Math.max(0, recyclerViewHeight);
        } else {
            recyclerViewHeight = ViewUtils.dp2px(mActivity, 48) * 3;
        }
        height += recyclerViewHeight;

        // The window is pinned to the bottom, at full width and the computed height.
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = height;
        dialogWindow.setAttributes(lp);
        bottomDialog.setCanceledOnTouchOutside(false);

        bottomDialog.show();
    }

    /**
     * Each row shows a plan's start and end dates in the month-day format. A checked row is drawn
     * bold and darker, with a grey background.
     */
    class TermAdapter extends BaseQuickAdapter<ScheduledCourseplan, BaseViewHolder> {

        public TermAdapter(int layoutResId, @Nullable List<ScheduledCourseplan> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, ScheduledCourseplan item) {
            helper.setText(R.id.item_term_tv,
                    CommonUtils.GetCommonDateAndTimeString(item.startDate, Utils.getApp().getString(R.string.te_mouth_day_date_format))
                            + " - "
                            + CommonUtils.GetCommonDateAndTimeString(item.endDate, Utils.getApp().getString(R.string.te_mouth_day_date_format)));
            if (item.isChecked) {
                helper.setTextColor(R.id.item_term_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                helper.setTypeface(R.id.item_term_tv, Typeface.DEFAULT_BOLD);
                helper.setBackgroundColor(R.id.item_term_tv, Color.parseColor("#F7F7F7"));
            } else {
                // Every style set in the checked branch is reset here, because recycled rows would
                // otherwise keep a previous row's styling.
                helper.setTextColor(R.id.item_term_tv, ContextCompat.getColor(mActivity, R.color.te_black_m));
                helper.setTypeface(R.id.item_term_tv, Typeface.DEFAULT);
                helper.setBackgroundColor(R.id.item_term_tv, 0);

            }
        }
    }

    /**
     * Each course row shows its title, a date range and a cover image.
     */
    class CourseAdapter extends BaseQuickAdapter<CourseplanBrief, BaseViewHolder> {

        public CourseAdapter(int layoutResId, @Nullable List<CourseplanBrief> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, CourseplanBrief item) {
            helper.setText(R.id.item_course_name_tv, item.title);

            //使用第一个课程的时间
            if (DataUtils.isListEmpty(item.scheduledCourseplans)) {
                // The time text is cleared explicitly when there are no plans, so a recycled row
                // does not show an old range.
                helper.setText(R.id.item_course_time_tv, "");
            } else {
                // Only the first plan's start and end dates are shown, even when the course has
                // several plans.
                ScheduledCourseplan firstCourseplan = item.scheduledCourseplans.get(0);
                helper.setText(R.id.item_course_time_tv,
                        CommonUtils.GetCommonDateAndTimeString(firstCourseplan.startDate, Utils.getApp().getString(R.string.te_mouth_day_date_format))
                                + "-"
                                + CommonUtils.GetCommonDateAndTimeString(firstCourseplan.endDate, Utils.getApp().getString(R.string.te_mouth_day_date_format)));
            }

            RoundedImageView courseCoverIv = helper.getView(R.id.item_course_image_riv);
            // The cover is loaded from coverUrl, with a default placeholder image.
            ImageManager.GetInstance().displayLocalImage(mActivity, item.coverUrl, courseCoverIv, R.drawable.default_portrait_20200215);
        }
    }
}
