/*
 * Shows a teacher the statistics of one lesson module. start() packs a LessonModuleStats into the
 * intent as JSON, and onCreate decodes it, builds a pull-to-refresh list with a header, and
 * fetches the module's stats by its id. Each successful fetch is stored in response, which both
 * updateView and updateHeaderView read. updateView copies either the finished or the unfinished
 * students into the shared list that StudentAdapter draws. The header's two tabs set showType and
 * call updateView again without a new fetch, and StudentAdapter reads showType while binding each
 * row.
 */
package com.zalbevia.teacher.activity.coursestats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseStatsLessonModuleInfoResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLessonModuleBrief;
import com.zalbevia.teacher.response.vo.coursestats.LessonModuleStats;
import com.zalbevia.teacher.response.vo.coursestats.StudentHomeworkStats;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class LessonModuleStatsDetailActivity extends BaseActivity {
    /**
     * Extra key under which start() stores the module stats as a JSON string; initData reads the
     * same key back.
     */
    public final static String INTENT_LESSON_MODULE_STATS = "INTENT_LESSON_MODULE_STATS";

    /**
     * Values for showType. Only these two are ever assigned, and any value other than
     * SHOW_TYPE_UNFINISHED makes updateView fill the list with finished students.
     */
    private final static byte SHOW_TYPE_FINISHED = 1;
    private final static byte SHOW_TYPE_UNFINISHED = 2;

    private SmartRefreshLayout studentListSrl;
    private RecyclerView studentListRv;

    /**
     * Decoded from the intent in initData; its id keys every request and its moduleType gives the
     * page title.
     */
    private LessonModuleStats lessonModuleStats;

    /**
     * The same instance is handed to StudentAdapter, so updateView refills it in place; assigning
     * a new list here would leave the adapter drawing the old one.
     */
    private List<StudentHomeworkStats> studentHomeworkStatsList;

    private StudentAdapter studentAdapter;

    /**
     * Latest successful reply. It stays null until the first fetch succeeds, and updateView and
     * updateHeaderView both dereference it.
     */
    private CourseStatsLessonModuleInfoResponse response;

    private byte showType = SHOW_TYPE_FINISHED;// default showing finished task when initial creating;

    /**
     * The stats travel as a JSON string, so the new activity works on an object decoded from that
     * string rather than the caller's instance.
     */
    public static void start(Context context, LessonModuleStats lessonModuleStats) {
        Intent intent = new Intent(context, LessonModuleStatsDetailActivity.class);
        intent.putExtra(INTENT_LESSON_MODULE_STATS, DataUtils.Obj2JsonStr(lessonModuleStats));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_lesson_module_stats_detail);

        // Order matters: initView reads lessonModuleStats for the title, so initData must run
        // first. The first fetch uses the blocking loading indicator instead of the pull header.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        lessonModuleStats = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_LESSON_MODULE_STATS), LessonModuleStats.class);
        studentHomeworkStatsList = new ArrayList<>();
    }

    private void initView() {
        setTitle(CourseplanLessonModuleBrief.getNameByModuleType(lessonModuleStats.moduleType));
        addBackBtn();

        studentListSrl = (SmartRefreshLayout) findViewById(R.id.student_list_srl);
        studentListRv = (RecyclerView) findViewById(R.id.student_list_rv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(studentListSrl, mActivity);
        studentListSrl.setEnableLoadMore(false);
        // A pull fetches with showLoading false, so the callback closes the pull header instead of
        // a loading dialog.
        studentListSrl.setOnRefreshListener(refreshLayout -> refresh(false));

        studentListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        studentAdapter = new StudentAdapter(R.layout.te_item_lesson_module_stats_detail, studentHomeworkStatsList);
        studentListRv.setAdapter(studentAdapter);

        // Must run after studentAdapter is created, because initHeaderView attaches the header to
        // it.
        initHeaderView();
    }

    /**
     * headerView包含任务统计、学生列表前的两个筛选项"已完成"、"未完成"
     */
    private View headerView;

    private TextView questionCountTv;
    private TextView subQuestionCountTv;

    private LinearLayout noScoreContainerLl;
    private TextView noScoreFinishRateTv;
    private TextView noScoreAverageTimeTv;
    private TextView noScoreAverageTimeUnitTv;

    private LinearLayout hasScoreContainerLl;
    private TextView hasScoreFinishRateTv;
    private TextView hasScoreAverageTimeTv;
    private TextView hasScoreAverageTimeUnitTv;

    private TextView toBeGradedTv; // 尚无平均分时显示的待批改提示
    private LinearLayout gradedContainerLl;// 已批改的学生统计数据容器
    private TextView scoreTv;
    private TextView scoreDescriptionTv;

    private RelativeLayout finishedStudentRl;
    private TextView finishedStudentTv;
    private View finishedStudentIndicatorView;

    private RelativeLayout unfinishedStudentRl;
    private TextView unfinishedStudentTv;
    private View unfinishedStudentIndicatorView;

    private TextView listStudentNameTitleTv;// 列表学生姓名前的标题
    private TextView listScoreAndStudyLengthTitleTv;// 列表右边成绩和用时前的标题，"成绩/用时"

    private void initHeaderView() {
        // Inflated with no parent. It is added as the adapter's header row, so it scrolls with the
        // list and stays on screen when the list is empty, which is why the empty hint lives
        // inside it.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.te_header_lesson_module_stats_detail, null);

        questionCountTv = (TextView) headerView.findViewById(R.id.question_count_tv);
        subQuestionCountTv = (TextView) headerView.findViewById(R.id.sub_question_count_tv);

        noScoreContainerLl = (LinearLayout) headerView.findViewById(R.id.no_score_container_ll);
        noScoreFinishRateTv = (TextView) headerView.findViewById(R.id.no_score_finish_rate_tv);
        noScoreAverageTimeTv = (TextView) headerView.findViewById(R.id.no_score_average_time_tv);
        noScoreAverageTimeUnitTv = (TextView) headerView.findViewById(R.id.no_score_average_time_unit_tv);

        hasScoreContainerLl = (LinearLayout) headerView.findViewById(R.id.has_score_container_ll);
        hasScoreFinishRateTv = (TextView) headerView.findViewById(R.id.has_score_finish_rate_tv);
        hasScoreAverageTimeTv = (TextView) headerView.findViewById(R.id.has_score_average_time_tv);
        hasScoreAverageTimeUnitTv = (TextView) headerView.findViewById(R.id.has_score_average_time_unit_tv);

        toBeGradedTv = (TextView) headerView.findViewById(R.id.to_be_graded_tv);
        gradedContainerLl = (LinearLayout) headerView.findViewById(R.id.graded_container_ll);
        scoreTv = (TextView) headerView.findViewById(R.id.score_tv);
        scoreDescriptionTv = (TextView) headerView.findViewById(R.id.score_description_tv);

        finishedStudentRl = (RelativeLayout) headerView.findViewById(R.id.finished_student_rl);
        finishedStudentTv = (TextView) headerView.findViewById(R.id.finished_student_tv);
        finishedStudentIndicatorView = headerView.findViewById(R.id.finished_student_indicator_view);

        unfinishedStudentRl = (RelativeLayout) headerView.findViewById(R.id.unfinished_student_rl);
        unfinishedStudentTv = (TextView) headerView.findViewById(R.id.unfinished_student_tv);
        unfinishedStudentIndicatorView = headerView.findViewById(R.id.unfinished_student_indicator_view);

        listStudentNameTitleTv = (TextView) headerView.findViewById(R.id.list_student_name_title_tv);
        listScoreAndStudyLengthTitleTv = (TextView) headerView.findViewById(R.id.list_score_and_study_length_title_tv);

        // The tab handlers only change local UI state and re-filter the reply already fetched;
        // they make no request. The score/time title is hidden on the unfinished tab to match rows
        // that hide those columns.
        finishedStudentRl.setOnClickListener(v -> {
            showType = SHOW_TYPE_FINISHED;
            finishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            finishedStudentIndicatorView.setVisibility(View.VISIBLE);
            unfinishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_d));
            unfinishedStudentIndicatorView.setVisibility(View.GONE);

            listScoreAndStudyLengthTitleTv.setVisibility(View.VISIBLE);

            updateView();
        });
        unfinishedStudentRl.setOnClickListener(v -> {
            showType = SHOW_TYPE_UNFINISHED;
            finishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_d));
            finishedStudentIndicatorView.setVisibility(View.GONE);
            unfinishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            unfinishedStudentIndicatorView.setVisibility(View.VISIBLE);

            listScoreAndStudyLengthTitleTv.setVisibility(View.GONE);

            updateView();
        });

        studentAdapter.addHeaderView(headerView);
    }

    /**
     * Needs response set by a successful fetch. Both tab counts come from the reply's list sizes
     * whatever tab is selected, for example 12 and 3. The shared list is then cleared, refilled
     * from the selected side, and fully redrawn.
     */
    private void updateView() {
        finishedStudentTv.setText(String.format(Utils.getApp().getString(R.string.te_finished_count), response.finishedStudents.size()));
        unfinishedStudentTv.setText(String.format(Utils.getApp().getString(R.string.te_unfinished_count), response.unFinishedStudents.size()));

        studentHomeworkStatsList.clear();
        if (showType == SHOW_TYPE_UNFINISHED) {
            studentHomeworkStatsList.addAll(response.unFinishedStudents);
        } else {
            studentHomeworkStatsList.addAll(response.finishedStudents);
        }
        studentAdapter.notifyDataSetChanged();

        // An empty side shows the hint inside the header rather than the activity-wide hint, so
        // the tabs stay visible and the user can switch back.
        if (DataUtils.isListEmpty(studentHomeworkStatsList)) {
            showHeaderHintView();
        } else {
            hideHeaderHintView();
        }
    }

    private void updateHeaderView() {
        questionCountTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), response.questionCount));
        subQuestionCountTv.setText(String.format(Utils.getApp().getString(R.string.te_subquestion_count), response.subQuestionCount));

        // Rounds to a whole percent with no decimals, e.g. 87.6 becomes "88%".
        hasScoreFinishRateTv.setText(String.format("%.0f", response.completionRate) + "%");

        hasScoreAverageTimeTv.setText(response.avgTimeInMinute + "");

        // A null average means no score exists yet, so the score block is swapped for the
        // to-be-graded notice.
        if (response.avgScore == null) {
            gradedContainerLl.setVisibility(View.GONE);
            toBeGradedTv.setVisibility(View.VISIBLE);
        } else {
            gradedContainerLl.setVisibility(View.VISIBLE);
            toBeGradedTv.setVisibility(View.GONE);

            scoreTv.setText(response.avgScore + "");
        }
    }

    /**
     * Binds one student row. It reads the activity's showType, so every row must be rebound, as
     * updateView does through notifyDataSetChanged, whenever the tab changes.
     */
    class StudentAdapter extends BaseQuickAdapter<StudentHomeworkStats, BaseViewHolder> {

        public StudentAdapter(int layoutResId, List<StudentHomeworkStats> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentHomeworkStats item) {
            helper.setText(R.id.item_student_name_tv, item.name);
            RoundedImageView itemStudentPortraitRiv = helper.getView(R.id.item_student_portrait_riv);
            // sex 0 picks the boy image and any other value the girl image, passed as the default
            // for the portrait view.
            int defaultImageRes = item.sex == 0 ? R.drawable.img_boy : R.drawable.img_girl;
            ImageManager.GetInstance().displayLocalImage(mActivity, item.portraitUrl, itemStudentPortraitRiv, defaultImageRes);

            // 底边分割线
            if (helper.getAdapterPosition() == getItemCount() - 1) {
                // The row at the adapter's last position gets false, which hides its divider;
                // every other row gets true and shows it.
                helper.setGone(R.id.item_divider_view, false);
            } else {
                helper.setGone(R.id.item_divider_view, true);
            }

            if (showType == SHOW_TYPE_FINISHED) {
                // A null score is shown as the to-be-graded text rather than a number.
                if (item.score == null) {
                    helper.setText(R.id.item_score_tv, Utils.getApp().getString(R.string.te_to_be_graded));
                } else {
                    helper.setText(R.id.item_score_tv, item.score + "");
                }

                // Minutes are split into hours and minutes, each zero-padded to two digits, with
                // seconds fixed at :00. For example, 135 becomes 02:15:00 and 605 becomes
                // 10:05:00; hours of 100 or more print all their digits.
                int hour = item.studyTimeInMinute / 60;
                int minute = item.studyTimeInMinute % 60;

                helper.setText(R.id.item_time_tv, (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":00");
                helper.setGone(R.id.item_score_and_time_container_ll, true);
            } else {
                // Unfinished rows hide the whole score and time block, matching the title that the
                // unfinished tab hides.
                helper.setGone(R.id.item_score_and_time_container_ll, false);
            }
        }
    }

    /**
     * Looks the hint views up inside the header on each call, then sets the empty-list text and
     * image before making the hint visible.
     */
    private void showHeaderHintView() {
        View hintView = headerView.findViewById(R.id.header_hintview);
        TextView hintTextView = (TextView) headerView.findViewById(R.id.hintview_text);
        ImageView hintImageView = (ImageView) headerView.findViewById(R.id.hintview_image);
        hintTextView.setText(Utils.getApp().getString(R.string.te_list_empty));
        hintImageView.setImageResource(R.drawable.img_kongkongruye);
        hintView.setVisibility(View.VISIBLE);
    }

    private void hideHeaderHintView() {
        headerView.findViewById(R.id.header_hintview).setVisibility(View.GONE);
    }

    /**
     * showLoading is true for the first load and for retries, and false for pull-to-refresh. Both
     * callbacks use it to choose between hiding the loading dialog and closing the pull header.
     */
    private void refresh(boolean showLoading) {
        if (showLoading) {
            showLoading("");
        }
        networkManager.getCourseplanLessonModuleStatsInfo(lessonModuleStats.id, new RequestListener<CourseStatsLessonModuleInfoResponse>() {
            @Override
            public void onSuccess(CourseStatsLessonModuleInfoResponse data) {
                if (showLoading) {
                    hideLoading();
                } else {
                    studentListSrl.finishRefresh();
                }

                // Stored before the views update, because both update methods read this field
                // rather than the callback parameter.
                response = data;

                updateView();
                updateHeaderView();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                if (showLoading) {
                    hideLoading();
                } else {
                    // false tells the refresh layout that the pull ended in failure.
                    studentListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(baseException, throwable);

                // The full-screen retry hint appears only when the list is empty; if an earlier
                // fetch filled it, that data stays and only handleNetworkFailure reports the
                // error. Tapping the hint hides it and fetches again with the loading dialog.
                if (DataUtils.isListEmpty(studentHomeworkStatsList)) {
                    showHintView(R.drawable.bg_nonenet, view -> {
                        hideHintView();
                        refresh(true);
                    });
                }
            }
        });
    }
}
