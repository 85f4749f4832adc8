/*
 * Shows the homework statistics of one lesson for one class and scheduled course plan, and opens a
 * detail screen for the chosen row. start() packs the class, scheduled plan and lesson into the
 * Intent as JSON strings, and initData() parses them back. onCreate must run initData() before
 * initView() and refresh(). refresh() fetches all rows in one call with no paging, refills the
 * shared hwStatsList in place and redraws the adapter that wraps that same list. It shows a hint
 * view with a retry action when the list ends up empty.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zalbevia.teacher.response.ClassCourseplanLessonHwStatsResponse;
import com.zalbevia.teacher.response.vo.courseplan.ClassCourseplanLessonModuleHwStats;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;
import com.zalbevia.teacher.response.vo.courseplan.GlobalCourseplanClass;
import com.zalbevia.teacher.response.vo.courseplan.ScheduledCourseplan;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程作业统计
 */
public class HwStatsSelectActivity extends BaseActivity {

    /**
     * Extra keys: start() stores each object under one of these as a JSON string, and initData()
     * reads each back with its matching class.
     */
    public final static String INTENT_COURSEPLANLESSON = "INTENT_COURSEPLANLESSON";
    public final static String INTENT_SCHEDULECOURSEPLAN = "INTENT_SCHEDULECOURSEPLAN";
    public final static String INTENT_CLASS = "INTENT_CLASS";

    private SmartRefreshLayout hwStatsListSrl;
    private RecyclerView hwStatsListRv;
    private HwStatsAdapter hwStatsAdapter;

    /**
     * The adapter holds this same list object, so refresh() must clear and refill it rather than
     * replace it, or the adapter would keep showing the old rows.
     */
    private List<ClassCourseplanLessonModuleHwStats> hwStatsList;

    /**
     * Each argument is serialized with DataUtils.Obj2JsonStr, so each type must round-trip through
     * DataUtils.JsonStr2Obj in initData().
     */
    public static void start(Context context, GlobalCourseplanClass clazz, ScheduledCourseplan scheduledCourseplan, CourseplanLesson courseplanLesson) {
        Intent intent = new Intent(context, HwStatsSelectActivity.class);
        intent.putExtra(INTENT_CLASS, DataUtils.Obj2JsonStr(clazz));
        intent.putExtra(INTENT_SCHEDULECOURSEPLAN, DataUtils.Obj2JsonStr(scheduledCourseplan));
        intent.putExtra(INTENT_COURSEPLANLESSON, DataUtils.Obj2JsonStr(courseplanLesson));
        context.startActivity(intent);
    }

    private CourseplanLesson courseplanLesson;
    private ScheduledCourseplan scheduledCourseplan;
    private GlobalCourseplanClass clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_hwstats_select);

        // initView() reads courseplanLesson.title, and refresh() reads the ids of clazz,
        // scheduledCourseplan and courseplanLesson, so the parsed objects must exist before either
        // call.
        initData();
        initView();

        refresh(true);
    }

    private void initData() {
        Intent mIntent = getIntent();
        courseplanLesson = DataUtils.JsonStr2Obj(mIntent.getStringExtra(INTENT_COURSEPLANLESSON), CourseplanLesson.class);
        scheduledCourseplan = DataUtils.JsonStr2Obj(mIntent.getStringExtra(INTENT_SCHEDULECOURSEPLAN), ScheduledCourseplan.class);
        clazz = DataUtils.JsonStr2Obj(mIntent.getStringExtra(INTENT_CLASS), GlobalCourseplanClass.class);
        hwStatsList = new ArrayList<>();

    }

    private void initView() {
        setTitle(courseplanLesson.title);
        addBackBtn();

        hwStatsListSrl = findViewById(R.id.hwstats_list_srl);
        hwStatsListRv = findViewById(R.id.hwstats_list_rv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(hwStatsListSrl, mActivity);

        hwStatsListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        hwStatsAdapter = new HwStatsAdapter(R.layout.te_item_custom_course_homework, hwStatsList);
        hwStatsListRv.setAdapter(hwStatsAdapter);
        // The position indexes hwStatsList directly; this holds because that list is the adapter's
        // data.
        hwStatsAdapter.setOnItemClickListener((adapter, view, position) -> {
            HwStatsDetailActivity.start(mActivity, clazz.id, scheduledCourseplan.id, hwStatsList.get(position));
        });
        // Spacing: the first row gets a 20 dp top gap and every later row 16 dp. Every row also
        // gets 16 dp on the left and right.
        hwStatsListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                int offset14 = ViewUtils.dp2px(mActivity, 16);
                if (itemPosition == 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, 20);
                } else {
                    outRect.top = offset14;
                }
                outRect.left = offset14;
                outRect.right = offset14;
            }
        });
        // All rows arrive in one response, so only pull-to-refresh is enabled.
        hwStatsListSrl.setEnableLoadMore(false);
        hwStatsListSrl.setOnRefreshListener(refreshLayout -> refresh(false));
    }

    /**
     * 刷新数据
     */
    private void refresh(boolean showLoading) {
        // showLoading picks the progress indicator: true uses the loading dialog (first open and
        // retry), false means the pull-to-refresh header started the call. The callbacks close
        // whichever one was opened.
        if (showLoading) {
            showLoading("");
        }
        hideHintView();

        networkManager.getGlobalCourseplanClassLessonHWStats(clazz.id, scheduledCourseplan.id, courseplanLesson.id, new RequestListener<ClassCourseplanLessonHwStatsResponse>() {
            @Override
            public void onSuccess(ClassCourseplanLessonHwStatsResponse response) {
                if (showLoading) {
                    hideLoading();
                } else {
                    hwStatsListSrl.finishRefresh();
                }
                // The old rows are replaced, not merged, so a repeated refresh never duplicates
                // entries.
                hwStatsList.clear();
                hwStatsList.addAll(response.hwStatsList);
                hwStatsAdapter.notifyDataSetChanged();
                if (DataUtils.isListEmpty(hwStatsList)) {
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty), v -> {
                        refresh(true);
                    });
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                if (showLoading) {
                    hideLoading();
                } else {
                    hwStatsListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(exception, throwable);
                // The no-network hint appears only when nothing is shown yet. A failed refresh
                // over existing rows keeps those rows visible and only reports the failure.
                if (DataUtils.isListEmpty(hwStatsList)) {
                    showHintView(R.drawable.bg_nonenet, v -> refresh(true));
                }
            }
        });
    }

    class HwStatsAdapter extends BaseQuickAdapter<ClassCourseplanLessonModuleHwStats, BaseViewHolder> {

        public HwStatsAdapter(int layoutResId, @Nullable List<ClassCourseplanLessonModuleHwStats> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ClassCourseplanLessonModuleHwStats item) {
            helper.setText(R.id.item_home_type_tv, item.title);
            // A null average means no score exists yet, and a placeholder string is shown instead.
            if (item.averageScore == null) {
                helper.setText(R.id.item_average_score_tv, Utils.getApp().getString(R.string.te_no_score));
            } else {
                helper.setText(R.id.item_average_score_tv, item.averageScore + "");
            }
            if (item.finishRate == null) {
                helper.setText(R.id.item_finish_rate_tv, "-");
            } else {
                // The rate is scaled by 100 and rounded to a whole number, for example 0.856
                // becomes 85.6 and shows as "86".
                helper.setText(R.id.item_finish_rate_tv, String.format("%.0f", item.finishRate * 100));

            }
            if (item.avgTotalStudyLength == null) {
                helper.setText(R.id.item_average_time_tv, "-");
            } else {
                // The value is divided by 1000 and then by 60, so 120000 shows as 2.
                helper.setText(R.id.item_average_time_tv, item.avgTotalStudyLength / 1000 / 60 + "");

            }
        }
    }

}
