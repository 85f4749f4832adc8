/*
 * Shows one lesson's per-module statistics as a list: name, start time, average score, completion
 * rate and average time for each module. The lesson comes in through the launching Intent as JSON;
 * the module list is loaded from the network on open and again on pull-to-refresh. The loaded list
 * object is the same one handed to TaskAdapter, so each load refills it in place and notifies the
 * adapter. Modules with no foreignId are drawn in a muted color with "not sent" as their time and
 * cannot be opened; the rest open their detail screen.
 */
package com.zalbevia.teacher.activity.coursestats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseStatsLessonModuleListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLessonModuleBrief;
import com.zalbevia.teacher.response.vo.coursestats.LessonModuleStats;
import com.zalbevia.teacher.response.vo.coursestats.LessonStats;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class LessonModuleStatsActivity extends BaseActivity {

    private static final String INTENT_LESSON = "INTENT_LESSON";

    private LessonStats lessonStats;

    private RecyclerView taskListRv;
    private SmartRefreshLayout taskListSrl;
    private TaskAdapter adapter;
    /**
     * Filled only by replacing its contents, never reassigned, so the adapter and the click
     * handler keep reading the current data.
     */
    public List<LessonModuleStats> lessonModules;


    /**
     * The lesson travels as a JSON string, which initData parses back into a LessonStats.
     */
    public static void start(Context context, LessonStats lesson) {
        Intent intent = new Intent(context, LessonModuleStatsActivity.class);
        intent.putExtra(INTENT_LESSON, DataUtils.Obj2JsonStr(lesson));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_lesson_module_stats);
        // initData must run first because initView reads the lesson title and hands lessonModules
        // to the adapter, and refresh needs the adapter to exist.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        lessonStats = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_LESSON), LessonStats.class);
        lessonModules = new ArrayList<>();
    }

    private void initView() {
        setTitle(lessonStats.title);
        addBackBtn();
        taskListSrl = findViewById(R.id.task_list_srl);
        taskListRv = findViewById(R.id.task_list_rv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(taskListSrl, mActivity);
        taskListSrl.setEnableLoadMore(false);
        taskListSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(false);
            }
        });
        taskListRv.setLayoutManager(new LinearLayoutManager(mActivity));

        taskListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, 14);
                } else {
                    outRect.top = ViewUtils.dp2px(mActivity, 1);
                }
                outRect.right = ViewUtils.dp2px(mActivity, 10);
                outRect.left = ViewUtils.dp2px(mActivity, 10);
            }
        });
        adapter = new TaskAdapter(R.layout.te_item_lesson_module_stats, lessonModules);

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // The click position indexes lessonModules directly, which matches the adapter because
            // both share one list.
            LessonModuleStats lessonModule = lessonModules.get(position);
            //对不存在的任务不可点击
            if (lessonModule.foreignId == null) {
                return;
            }
            LessonModuleStatsDetailActivity.start(mActivity, lessonModule);
        });

        taskListRv.setAdapter(adapter);
    }

    /**
     * showLoading picks the indicator: true shows the loading overlay (first open and retries from
     * a hint view), false belongs to a pull-to-refresh, so each callback closes the matching one.
     */
    private void refresh(boolean showLoading) {
        if (showLoading) {
            showLoading("");
        }
        networkManager.getCourseplanLessonModuleStatsList(lessonStats.id, new RequestListener<CourseStatsLessonModuleListResponse>() {
            @Override
            public void onSuccess(CourseStatsLessonModuleListResponse data) {
                if (showLoading) {
                    hideLoading();
                } else {
                    taskListSrl.finishRefresh();
                }
                // The old rows are replaced in one step, so the list never mixes two loads.
                lessonModules.clear();
                lessonModules.addAll(data.lessonModules);
                adapter.notifyDataSetChanged();

                // An empty result shows the empty-list hint, whose tap hides it and reloads with
                // the overlay.
                if (DataUtils.isListEmpty(lessonModules)) {
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty), v -> {
                        hideHintView();
                        refresh(true);
                    });
                }
            }

            @Override
            public void onFailure(BaseException error, Throwable th) {
                if (showLoading) {
                    hideLoading();
                } else {
                    // Passing false ends the refresh gesture as failed.
                    taskListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(error, th);
                // The no-network hint appears only when nothing is loaded yet; after a failed
                // refresh, rows from an earlier load stay on screen.
                if (DataUtils.isListEmpty(lessonModules)) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        hideHintView();
                        refresh(true);
                    });
                }

            }
        });
    }

    class TaskAdapter extends BaseQuickAdapter<LessonModuleStats, BaseViewHolder> {

        public TaskAdapter(int layoutResId, List<LessonModuleStats> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, LessonModuleStats item) {
            helper.setText(R.id.item_task_name_tv, CourseplanLessonModuleBrief.getNameByModuleType(item.moduleType));
            if (item.foreignId == null) {
                helper.setText(R.id.item_task_time_tv, Utils.getApp().getString(R.string.te_not_send));
                helper.setTextColor(R.id.item_task_name_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                helper.setTextColor(R.id.item_average_score_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                helper.setTextColor(R.id.item_task_finish_rate_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                helper.setTextColor(R.id.item_task_average_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                helper.setTextColor(R.id.item_task_average_time_unit_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));

            } else {
                // Starts in the current year and starts in other years get different date format
                // strings.
                if (CommonUtils.isSameYear(item.startTime, System.currentTimeMillis())) {
                    helper.setText(R.id.item_task_time_tv, CommonUtils.GetCommonDateAndTimeString(item.startTime, Utils.getApp().getString(R.string.te_string_id2520)));
                } else {
                    helper.setText(R.id.item_task_time_tv, CommonUtils.GetCommonDateAndTimeString(item.startTime, Utils.getApp().getString(R.string.te_time1)));
                }
                helper.setTextColor(R.id.item_task_name_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                helper.setTextColor(R.id.item_average_score_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                helper.setTextColor(R.id.item_task_finish_rate_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                helper.setTextColor(R.id.item_task_average_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                helper.setTextColor(R.id.item_task_average_time_unit_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
            }

            // A null statistic shows "-" instead of a number.
            if (item.avgScore == null) {
                helper.setText(R.id.item_average_score_tv, "-");
            } else {
                helper.setText(R.id.item_average_score_tv, item.avgScore + "");
            }
            if (item.completeRate == null) {
                helper.setText(R.id.item_task_finish_rate_tv, "-");
            } else {
                // Rounded to a whole percent: a completeRate of 87.6 shows "88%".
                helper.setText(R.id.item_task_finish_rate_tv, String.format("%.0f", item.completeRate) + "%");
            }
            if (item.avgTimeInMinute == null) {
                helper.setText(R.id.item_task_average_time_tv, "-");
                // The second argument is false when there is no time value and true when there is
                // one, so the minutes unit is switched together with the number.
                helper.setGone(R.id.item_task_average_time_unit_tv, false);
            } else {
                helper.setText(R.id.item_task_average_time_tv, item.avgTimeInMinute + "");
                helper.setGone(R.id.item_task_average_time_unit_tv, true);
            }
        }
    }

}
