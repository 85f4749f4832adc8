/*
 * Shows the lessons of one course plan as a paged pull-to-refresh list. start turns the chosen
 * CourseplanBrief into JSON and puts it, with the organisation id, into the intent; initData
 * parses it back before initView and the requests use it. refresh fetches page 1 and replaces the
 * rows. loadMore works out the next 1-based page number from the rows already held. Both disable
 * load-more once the total is reached. The plan's offsetTimeConfigEnabled flag controls both the
 * time-setting button and whether tapping a lesson opens its detail screen.
 */
package com.zalbevia.teacher.activity.coursemanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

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
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseplanLessonListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class CoursePlanActivity extends BaseActivity {

    public final static int PAGE_SIZE = 15;

    /**
     * Extra holding the CourseplanBrief as a JSON string, written by start and parsed by initData.
     */
    public final static String INTENT_COURSEPLANBRIEF = "intent_courseplanbrief";
    public final static String INTENT_ORG_ID = "intent_org_id";
    private final static int STATUS_ALL = 0;

    private SmartRefreshLayout lessonListSrl;
    private RecyclerView lessonListRv;
    private LessonAdapter lessonAdapter;

    private CourseplanBrief courseplanBrief;
    private int orgId;

    /**
     * Schedule-status filter sent with every lesson request; it stays STATUS_ALL in this class.
     */
    private int scheduleStatus = STATUS_ALL;

    public static void start(Context context, CourseplanBrief item, int orgId) {
        Intent intent = new Intent(context, CoursePlanActivity.class);
        // The brief is sent as a JSON string made by DataUtils and rebuilt with the same helper in
        // initData.
        intent.putExtra(INTENT_COURSEPLANBRIEF, DataUtils.Obj2JsonStr(item));
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_course_plan);
        // initData must come first, because initView and both requests read courseplanBrief, which
        // is null until initData runs.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        Intent intent = getIntent();
        courseplanBrief = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_COURSEPLANBRIEF), CourseplanBrief.class);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_courseplan));
        addBackBtn();

        // The time-setting button is set up only for plans that allow time offsets; otherwise the
        // right title view is left untouched.
        if (courseplanBrief.offsetTimeConfigEnabled) {
            getRightTextView().setText(Utils.getApp().getString(R.string.te_time_setting));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeSettingActivity.start(mActivity, orgId, courseplanBrief.id);
                }
            });
        }

        lessonListRv = findViewById(R.id.lesson_list_rv);
        lessonListSrl = findViewById(R.id.lesson_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(lessonListSrl, mActivity);

        lessonListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        lessonListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Uses the same spacing as the course list: 16dp on the left, right and top, with a bottom
        // margin only on the last row.
        lessonListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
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
        lessonAdapter = new LessonAdapter(R.layout.te_item_courseplan_lesson, new ArrayList<CourseplanLesson>());
        // Taps open a lesson only when the plan allows time offsets; otherwise the click does
        // nothing.
        lessonAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (courseplanBrief.offsetTimeConfigEnabled) {
                LessonPlanActivity.start(mActivity, lessonAdapter.getData().get(position), orgId);
            }
        });
        lessonListRv.setAdapter(lessonAdapter);
    }

    /**
     * Loads page 1 and replaces the rows. showLoadingV picks either the loading dialog or the
     * pull-to-refresh header as the progress display, and each callback closes the one that was
     * opened.
     */
    public void refresh(boolean showLoadingV) {
        if (showLoadingV) {
            showLoading("");
        }
        hideHintView();

        // Page numbers here start at 1, while the course list sends an item offset instead.
        networkManager.getCourseplanLessonList(orgId,
                null,
                courseplanBrief.id,
                scheduleStatus,
                PAGE_SIZE,
                1,
                null,
                null,
                new RequestListener<CourseplanLessonListResponse>() {
                    @Override
                    public void onSuccess(CourseplanLessonListResponse response) {
                        if (showLoadingV) {
                            hideLoading();
                        } else {
                            lessonListSrl.finishRefresh();
                        }
                        // Rows are replaced only on success, so a failed refresh keeps the
                        // previous list.
                        lessonAdapter.getData().clear();
                        lessonAdapter.addData(response.lessonList);
                        lessonAdapter.notifyDataSetChanged();
                        if (DataUtils.isListEmpty(lessonAdapter.getData())) {
                            showHintView(R.drawable.bg_noneanydata, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refresh(true);
                                }
                            });
                        }
                        // Load-more stays enabled only while fewer rows are held than totalCount.
                        if (lessonAdapter.getData().size() >= response.totalCount) {
                            lessonListSrl.setEnableLoadMore(false);
                        } else {
                            lessonListSrl.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable throwable) {
                        if (showLoadingV) {
                            hideLoading();
                        } else {
                            lessonListSrl.finishRefresh(false);
                        }
                        networkManager.handleNetworkFailure(ex, throwable);
                        // The network hint shows only when no rows are held, and its retry uses
                        // the loading dialog.
                        if (DataUtils.isListEmpty(lessonAdapter.getData())) {
                            showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refresh(true);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Appends the next page without a dialog, because the load-more footer shows progress.
     */
    public void loadMore() {
        networkManager.getCourseplanLessonList(
                orgId,
                null,
                courseplanBrief.id,
                scheduleStatus,
                PAGE_SIZE,
                lessonAdapter.getData().size() / PAGE_SIZE + 1,
                null,
                null,
                new RequestListener<CourseplanLessonListResponse>() {
                    @Override
                    public void onSuccess(CourseplanLessonListResponse response) {
                        lessonListSrl.finishLoadMore();
                        lessonAdapter.addData(response.lessonList);
                        lessonAdapter.notifyDataSetChanged();
                        if (lessonAdapter.getData().size() >= response.totalCount) {
                            lessonListSrl.setEnableLoadMore(false);
                        } else {
                            lessonListSrl.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable throwable) {
                        // Marks the footer as failed while leaving load-more enabled, so the user
                        // can pull again.
                        lessonListSrl.finishLoadMore(false);
                        networkManager.handleNetworkFailure(ex, throwable);
                    }
                });
    }

    /**
     * Binds one CourseplanLesson per row: its title, its duration in whole minutes and an optional
     * lesson count.
     */
    class LessonAdapter extends BaseQuickAdapter<CourseplanLesson, BaseViewHolder> {

        public LessonAdapter(int layoutResId, List<CourseplanLesson> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseplanLesson item) {
            helper.setText(R.id.item_lesson_title_tv, item.title);
            helper.setText(R.id.item_lesson_time_tv,
                    Utils.getApp().getString(R.string.te_string_id1501) +
                            String.format(Utils.getApp().getString(R.string.te_minutes), item.lessonDurationSec / 60));
            // setGone takes a visibility flag here, and false hides the label. A null count has to
            // hide it explicitly because a recycled row may have shown one.
            if (item.lessonCount == null) {
                helper.setGone(R.id.item_lesson_lesson_count_tv, false);
            } else {
                helper.setGone(R.id.item_lesson_lesson_count_tv, true);
                helper.setText(R.id.item_lesson_lesson_count_tv,
                        Utils.getApp().getString(R.string.te_standard_lesson_count) + String.format(Utils.getApp().getString(R.string.te_courseplan_lesson_count2), CommonUtils.getDecimalStrOfLastNoZero(item.lessonCount.doubleValue())));
            }


        }
    }

}
