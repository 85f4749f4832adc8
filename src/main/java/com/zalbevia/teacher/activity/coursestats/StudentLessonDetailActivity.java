/*
 * Shows one student's tasks within one lesson of a course. start() passes the course id, the
 * student id and a JSON copy of the lesson brief, and refresh fetches the lesson modules for those
 * three keys. Each result replaces the contents of lessonModules, the list TaskAdapter draws, and
 * each row shows a module's name, start time, completion status, score and study time. An empty
 * reply, or a failure while nothing is shown, brings up a full-screen hint whose tap retries the
 * fetch with the loading dialog.
 */
package com.zalbevia.teacher.activity.coursestats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseStatsStudentLessonResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLessonModuleBrief;
import com.zalbevia.teacher.response.vo.coursestats.StudentLessonModuleStats;
import com.zalbevia.teacher.response.vo.coursestats.StudentLessonStatsBrief;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生课程成绩统计中学生的课程详情页面
 */
public class StudentLessonDetailActivity extends BaseActivity {

    /**
     * The keys are private, so start() is the way to build a matching intent.
     */
    private static final String INTENT_COURSE_ID = "INTENT_COURSE_ID";
    private static final String INTENT_STUDENT_ID = "INTENT_STUDENT_ID";
    private static final String INTENT_LESSON = "INTENT_LESSON";

    private SmartRefreshLayout taskListSrl;
    private RecyclerView taskListRv;

    private long courseId;
    private long studentId;
    private StudentLessonStatsBrief lesson;

    /**
     * The same instance is given to TaskAdapter, so refresh must clear and refill it rather than
     * replace it.
     */
    private List<StudentLessonModuleStats> lessonModules;

    private TaskAdapter adapter;

    public static void start(Context context, long courseId, long studentId, StudentLessonStatsBrief lesson) {
        Intent intent = new Intent(context, StudentLessonDetailActivity.class);
        intent.putExtra(INTENT_COURSE_ID, courseId);
        intent.putExtra(INTENT_STUDENT_ID, studentId);
        intent.putExtra(INTENT_LESSON, DataUtils.Obj2JsonStr(lesson));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_student_lesson_detail);

        // initData must precede initView, because initView reads lesson.title.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras fall back to -1, and that value is sent to the request unchanged.
        courseId = intent.getLongExtra(INTENT_COURSE_ID, -1);
        studentId = intent.getLongExtra(INTENT_STUDENT_ID, -1);
        // Decoded from the JSON written by start(); its title names the page and its lessonId keys
        // the request.
        lesson = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_LESSON), StudentLessonStatsBrief.class);

        lessonModules = new ArrayList<>();
    }

    private void initView() {
        setTitle(lesson.title);
        addBackBtn();

        taskListSrl = (SmartRefreshLayout) findViewById(R.id.task_list_srl);
        taskListRv = (RecyclerView) findViewById(R.id.task_list_rv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(taskListSrl, mActivity);
        taskListSrl.setEnableLoadMore(false);
        taskListSrl.setOnRefreshListener(refreshLayout -> refresh(false));

        taskListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        taskListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Offsets are converted from dp on every call, so the gaps scale with screen
                // density; e.g. 14dp is 28px at density 2.
                if (parent.getChildAdapterPosition(view) == 0) {
                    // 列表第一项的上边距
                    outRect.top = ViewUtils.dp2px(mActivity, 14);
                } else {
                    // item间分隔线的间距
                    outRect.top = ViewUtils.dp2px(mActivity, 1);
                }

                // item左右各留出边距
                outRect.right = ViewUtils.dp2px(mActivity, 10);
                outRect.left = ViewUtils.dp2px(mActivity, 10);
            }
        });

        adapter = new TaskAdapter(R.layout.te_item_student_lesson_module_stats, lessonModules);
        taskListRv.setAdapter(adapter);
    }

    /**
     * Binds one lesson module row. It keeps no state of its own and reads only the item and the
     * current time.
     */
    class TaskAdapter extends BaseQuickAdapter<StudentLessonModuleStats, BaseViewHolder> {

        public TaskAdapter(int layoutResId, List<StudentLessonModuleStats> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentLessonModuleStats item) {
            helper.setText(R.id.item_task_name_tv, CourseplanLessonModuleBrief.getNameByModuleType(item.moduleType));

            // Tasks that started in the current year use one format string and older tasks use
            // another; both are applied to the same startTime.
            if (CommonUtils.isSameYear(item.startTime, System.currentTimeMillis())) {
                helper.setText(R.id.item_task_time_tv, CommonUtils.GetCommonDateAndTimeString(item.startTime, Utils.getApp().getString(R.string.te_string_id2520)));
            } else {
                helper.setText(R.id.item_task_time_tv, CommonUtils.GetCommonDateAndTimeString(item.startTime, Utils.getApp().getString(R.string.te_time1)));
            }

            // Statuses 0 and 1 each get a fixed label and color. Any other value falls through to
            // the te_finish_over_time label.
            if (item.finishedStatus == 0) {
                helper.setText(R.id.item_task_status_tv, Utils.getApp().getString(R.string.te_string_id911));
                helper.setTextColor(R.id.item_task_status_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
            } else if (item.finishedStatus == 1) {
                helper.setText(R.id.item_task_status_tv, Utils.getApp().getString(R.string.te_string_id912));
                helper.setTextColor(R.id.item_task_status_tv, Color.parseColor("#98D736"));
            } else {
                helper.setText(R.id.item_task_status_tv, Utils.getApp().getString(R.string.te_finish_over_time));
                helper.setTextColor(R.id.item_task_status_tv, ContextCompat.getColor(mActivity, R.color.te_blue_c));
            }

            // A null score shows "-" rather than a number.
            if (item.score == null) {
                helper.setText(R.id.item_score_tv, "-");
            } else {
                helper.setText(R.id.item_score_tv, item.score + "");
            }

            // Study time is printed as the raw minute count, unlike the hh:mm:00 form of the
            // module stats screen.
            helper.setText(R.id.item_task_spend_time_tv, item.studyTimeInMinute + "");
        }
    }

    /**
     * showLoading is true for the first load and for retries, and false for pull-to-refresh. Both
     * callbacks use it to choose between hiding the dialog and closing the pull header.
     */
    private void refresh(boolean showLoading) {
        if (showLoading) {
            showLoading("");
        }
        networkManager.getCourseplanStudentLessonStatsInfo(courseId, studentId, lesson.lessonId, new RequestListener<CourseStatsStudentLessonResponse>() {
            @Override
            public void onSuccess(CourseStatsStudentLessonResponse response) {
                if (showLoading) {
                    hideLoading();
                } else {
                    taskListSrl.finishRefresh();
                }

                // Refilled in place so the adapter, which holds this list, sees the new rows after
                // notifyDataSetChanged.
                lessonModules.clear();
                lessonModules.addAll(response.lessonModules);
                adapter.notifyDataSetChanged();

                // An empty reply shows the empty-list hint; tapping it hides the hint and fetches
                // again with the loading dialog.
                if (DataUtils.isListEmpty(lessonModules)) {
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty), view -> {
                        hideHintView();
                        refresh(true);
                    });
                }
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                if (showLoading) {
                    hideLoading();
                } else {
                    taskListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(baseException, throwable);

                // The no-network hint appears only while the list is empty; rows from an earlier
                // success stay on screen, and only handleNetworkFailure reports the error.
                if (DataUtils.isListEmpty(lessonModules)) {
                    showHintView(R.drawable.bg_nonenet, view -> {
                        hideHintView();
                        refresh(true);
                    });
                }
            }
        });
    }
}
