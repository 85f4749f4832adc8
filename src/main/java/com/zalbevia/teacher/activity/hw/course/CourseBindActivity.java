/*
 * Shows an organisation's course plans in a paged, pull-to-refresh list and binds the one the user
 * picks to a class. onCreate reads the class and organisation ids, builds the views, then loads
 * page 1. refresh replaces the list and loadMore appends to it. Both mutate courseList in place
 * and then notify courseAdapter, which draws that list and holds the single selection. Confirming
 * the selection in a dialog calls bindCourse, which posts CourseBindEvent and closes the screen on
 * success.
 */
package com.zalbevia.teacher.activity.hw.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseplanBriefListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseBindActivity extends BaseActivity {
    /**
     * Intent extra keys written by start and read in initData; a missing extra reads as 0.
     */
    private static final String INTENT_CLASS_ID = "intent_class_id";
    private static final String INTENT_ORG_ID = "intent_org_id";

    public static void start(Context context, int classId, int orgId) {
        Intent intent = new Intent(context, CourseBindActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    private SmartRefreshLayout courseListSrl;
    private RecyclerView courseListRv;
    private TERoundTextView confirmTv;

    private int classId;
    private int orgId;

    /**
     * Created in initData and handed to the adapter in initView, so initData must run first or the
     * adapter is built over null instead of this list.
     */
    private List<CourseplanBrief> courseList;
    private CourseAdapter courseAdapter;

    /**
     * Serves as both the request page size and the divisor that turns the loaded item count into
     * the next page number in loadMore.
     */
    private static final int PAGE_SIZE = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.te_activity_course_bind);

        initData();

        initView();

        // The first load uses the full-screen loading view; later pull-to-refresh passes false so
        // that only the pull header is finished.
        refresh(true);
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_bind_course));
        addBackBtn();

        courseListSrl = (SmartRefreshLayout) findViewById(R.id.course_list_srl);
        courseListRv = (RecyclerView) findViewById(R.id.course_list_rv);
        confirmTv = (TERoundTextView) findViewById(R.id.confirm_tv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(courseListSrl, mActivity);
        // A pull-down reloads from page 1 and a pull-up appends the next page; neither clears the
        // current selection.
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
        courseListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first row gets 13dp of top spacing. Every row gets 8dp on the left and
                // right.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, 13);
                }
                outRect.left = ViewUtils.dp2px(mActivity, 8);
                outRect.right = ViewUtils.dp2px(mActivity, 8);
            }
        });

        courseAdapter = new CourseAdapter(R.layout.te_item_bind_course, courseList);
        // Selecting a row stores it in the adapter and tints the confirm button to show that a
        // choice exists.
        courseAdapter.setOnItemClickListener((adapter, view, position) -> {
            courseAdapter.setChecked(position);

            confirmTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_x));
        });
        courseListRv.setAdapter(courseAdapter);

        // The tap is ignored until a row has been chosen. Binding starts only from the dialog's
        // confirm action, and the cancel action is null.
        confirmTv.setOnClickListener(v -> {
            CourseplanBrief courseplan = courseAdapter.getChecked();
            if (courseplan != null) {
                showConfirmCancelDialog(Utils.getApp().getString(R.string.te_courseplan_select_course_tip), v1 -> {
                    bindCourse(courseplan.id);
                }, null);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        classId = intent.getIntExtra(INTENT_CLASS_ID, 0);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);

        courseList = new ArrayList<>();
    }

    /**
     * Always requests page 1 with PAGE_SIZE items. showLoading picks how progress is ended: true
     * hides the loading view, false finishes the pull header with a success or failure result.
     */
    private void refresh(final boolean showLoading) {
        hideHintView();

        if (showLoading) {
            showLoading("");
        }
        networkManager.getCourseList(orgId, null, PAGE_SIZE, 1, null, null,
                new RequestListener<CourseplanBriefListResponse>() {

            @Override
            public void onSuccess(CourseplanBriefListResponse courseplanBriefListResponse) {
                if (showLoading) {
                    hideLoading();
                } else {
                    courseListSrl.finishRefresh(true);
                }
                // The list is cleared and refilled rather than replaced, so the adapter keeps
                // drawing the same list object.
                courseList.clear();
                courseList.addAll(courseplanBriefListResponse.courseplanList);
                courseAdapter.notifyDataSetChanged();

                // Load-more stays enabled while the loaded count differs from the server total.
                // For example, with 40 in total it is on after the first 15 and turns off when all
                // 40 are loaded.
                courseListSrl.setEnableLoadMore(courseList.size() != courseplanBriefListResponse.totalCount);

                // With no results, an empty-data hint is shown, and tapping it reloads with the
                // loading view.
                if (courseList.size() == 0) {
                    showHintView(R.drawable.bg_noneanydata, v -> {
                        refresh(true);
                    });
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleLoginNetworkFailure(e, throwable);
                if (showLoading) {
                    hideLoading();
                } else {
                    courseListSrl.finishRefresh(false);
                }

                // The failure hint appears only when nothing is displayed yet. Its retry reuses
                // the same showLoading mode, and rows that are already loaded stay in place.
                if (courseList.size() == 0) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        refresh(showLoading);
                    });
                }
            }
        });
    }

    /**
     * Appends the next page. For example, with 30 items loaded it requests page 30 / 15 + 1 = 3.
     */
    private void loadMore() {
        // next page number follows from the number of items already loaded
        networkManager.getCourseList(orgId, null, PAGE_SIZE, courseList.size() / PAGE_SIZE + 1, null, null,
                new RequestListener<CourseplanBriefListResponse>() {

                    @Override
                    public void onSuccess(CourseplanBriefListResponse courseplanBriefListResponse) {
                        courseListSrl.finishLoadMore(true);
                        courseList.addAll(courseplanBriefListResponse.courseplanList);
                        courseAdapter.notifyDataSetChanged();

                        // Uses the same rule as refresh, so load-more turns off once the appended
                        // count reaches totalCount.
                        courseListSrl.setEnableLoadMore(courseList.size() != courseplanBriefListResponse.totalCount);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        networkManager.handleLoginNetworkFailure(e, throwable);
                        // On failure the list is left unchanged and only the footer is ended with
                        // a failure result.
                        courseListSrl.finishLoadMore(false);
                    }
                });
    }

    /**
     * Uses a transparent loading style while the bind request runs. On failure the screen stays
     * open with the selection intact, so the user can confirm again.
     */
    private void bindCourse(long courseId) {
        showLoading("", STYLE_TRANSPARENT);
        networkManager.bindCourse(classId, courseId,
                new RequestListener<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                // The event is posted before finish so that subscribers can react to the new
                // binding.
                EventManager.GetInstance().post(new EventConsts.CourseBindEvent());
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * Keeps at most one selected course, stored as the item object rather than as a position.
     */
    class CourseAdapter extends BaseQuickAdapter<CourseplanBrief, BaseViewHolder> {

        /**
         * Stays null until a row is tapped; while it is null, getChecked returns null and the
         * confirm button does nothing.
         */
        private CourseplanBrief checkedCourseplanBrief;

        public CourseAdapter(int layoutResId, List<CourseplanBrief> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseplanBrief item) {
            helper.setText(R.id.item_course_title_tv, item.title);

            // The lesson count row is filled and shown only when lessonCount is set, and hidden
            // otherwise. getDecimalStrOfLastNoZero formats it for the te_courseplan_lesson_count
            // string.
            if (item.lessonCount != null) {
                helper.setText(R.id.item_course_count_tv,
                    String.format(Utils.getApp().getString(R.string.te_courseplan_lesson_count),
                        CommonUtils.getDecimalStrOfLastNoZero(item.lessonCount.doubleValue())));
                helper.setGone(R.id.item_course_count_tv, true);
            } else {
                helper.setGone(R.id.item_course_count_tv, false);
            }

            // Matching uses id rather than object identity, so the check mark survives a refresh
            // that rebuilds the items with the same ids.
            helper.setImageResource(R.id.item_course_check_iv,
                (checkedCourseplanBrief != null && checkedCourseplanBrief.id == item.id) ?
                    R.drawable.ic_selectblue :
                    R.drawable.ic_selectblue1);
        }

        public CourseplanBrief getChecked() {
            return checkedCourseplanBrief;
        }

        /**
         * The position comes from the click listener and indexes the adapter's current data. All
         * rows are redrawn so the previously checked row loses its mark.
         */
        public void setChecked(int position) {
            checkedCourseplanBrief = getData().get(position);
            notifyDataSetChanged();
        }
    }
}
