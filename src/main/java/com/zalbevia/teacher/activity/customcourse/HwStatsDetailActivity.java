/*
 * Shows homework results for one lesson module: a header with summary figures and two tabs, then a
 * list of students who finished and a list of those who did not. start packs the stats object as
 * JSON, plus two ids, into the Intent; onCreate reads them back, builds the views, then calls
 * refresh. refresh splits the response into the finished and unfinished lists before
 * updateHeaderView and updateAdapterData run. The listType field is the shared state: the tab
 * clicks set it, and updateAdapterData, the item decoration and the adapter's convert all read it
 * to pick the rows, the grid span, the spacing and the item layout.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassCourseplanLessonModuleDetailResponse;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.courseplan.ClassCourseplanLessonModuleHwStats;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class HwStatsDetailActivity extends BaseActivity {
    /**
     * Values for listType; only these two are ever assigned, and any value other than
     * TYPE_FINISHED is treated as the unfinished tab.
     */
    public static final byte TYPE_FINISHED = 1;
    public static final byte TYPE_UNFINISHED = 2;

    private SmartRefreshLayout studentHwResultListSrl;
    private RecyclerView studentHwResultListRv;

    private StudentHwResultAdapter studentHwResultAdapter;
    /**
     * Extra keys written by start and read back in initData.
     */
    public static final String INTENT_LESSON_MODULE_HW_STATS = "INTENT_LESSON_MODULE_HW_STATS";
    public static final String INTENT_CLASS_ID = "INTENT_CLASS_ID";
    public static final String INTENT_SCHEDULED_COURSEPLAN_ID = "INTENT_SCHEDULED_COURSEPLAN_ID";

    //当前列表状态
    private byte listType = TYPE_FINISHED;

    /**
     * Starts as the copy parsed from the Intent and is replaced by the server copy on each
     * successful refresh; its module id is needed for every request.
     */
    private ClassCourseplanLessonModuleHwStats hwStats;
    /**
     * The list handed to the adapter's constructor, so it is cleared and refilled in place rather
     * than reassigned; the other two lists hold the split result of the last successful request.
     */
    private List<StudentHomework> studentHwResultList;
    private List<StudentHomework> finishedStudentHwList;
    private List<StudentHomework> unfinishedStudentHwList;
    private View headView;
    private TextView questionCountTv;
    private TextView pointTv;

    private TextView finishRateTv;

    private TextView averageTimeTv;

    private TextView finishedStudentTv;
    private RoundedImageView finishedStudentIndicatorRiv;
    private TextView unfinishedStudentTv;
    private RoundedImageView unfinishedStudentIndicatorRiv;

    private LinearLayout tableHeaderLl;

    private long classId;
    private long scheduledCourseplanId;

    /**
     * The stats object travels as a JSON string and is parsed back in initData, so its type must
     * round-trip through DataUtils.
     */
    public static void start(final Context context, final long classId, final long scheduledCourseplanId, final ClassCourseplanLessonModuleHwStats hwStats) {
        Intent intent = new Intent(context, HwStatsDetailActivity.class);
        intent.putExtra(INTENT_LESSON_MODULE_HW_STATS, DataUtils.Obj2JsonStr(hwStats));
        intent.putExtra(INTENT_CLASS_ID, classId);
        intent.putExtra(INTENT_SCHEDULED_COURSEPLAN_ID, scheduledCourseplanId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before refresh, because refresh reads hwStats, classId and
        // scheduledCourseplanId, and initView must run before it too, because the callbacks touch
        // the refresh layout and the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_hwstats_detail);
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        Intent intent = getIntent();
        hwStats = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_LESSON_MODULE_HW_STATS), ClassCourseplanLessonModuleHwStats.class);
        // A missing id extra falls back to 0L and is still sent in the request.
        classId = intent.getLongExtra(INTENT_CLASS_ID, 0L);
        scheduledCourseplanId = intent.getLongExtra(INTENT_SCHEDULED_COURSEPLAN_ID, 0L);
        studentHwResultList = new ArrayList<>();
        finishedStudentHwList = new ArrayList<>();
        unfinishedStudentHwList = new ArrayList<>();
    }

    private void initView(){
        addBackBtn();
        studentHwResultListSrl = findViewById(R.id.student_hw_result_list_srl);
        studentHwResultListRv = findViewById(R.id.student_hw_result_list_rv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(studentHwResultListSrl, mActivity);

        // Only pull-to-refresh is enabled; the whole student list arrives in one response, so
        // there is no paging.
        studentHwResultListSrl.setEnableLoadMore(false);
        studentHwResultListSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh passes false, so the success and failure paths end the refresh
                // animation instead of hiding the loading dialog.
                refresh(false);
            }
        });

        // A one-span grid rather than a linear layout, so updateAdapterData can switch to two
        // columns for the unfinished tab without replacing the layout manager.
        studentHwResultListRv.setLayoutManager(new GridLayoutManager(mActivity, 1));

        //初始化adapter
        studentHwResultAdapter = new StudentHwResultAdapter(R.layout.te_item_homework_detail_student, studentHwResultList);

        //构造头部
        initHeaderView();
        studentHwResultAdapter.addHeaderView(headView);

        studentHwResultListRv.setAdapter(studentHwResultAdapter);
        studentHwResultListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adapter position 0 is the header view added in initView, so position 1 is the
                // first student row; the finished tab uses 17dp before the first row and 15dp
                // after, and the unfinished tab uses 19dp and 18dp.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = 0;
                } else {
                    if(listType == TYPE_FINISHED){  //已完成
                        if(position == 1){
                            outRect.top = ViewUtils.dp2px(mActivity, 17);
                        }else{
                            outRect.top = ViewUtils.dp2px(mActivity, 15);
                        }
                    }else{  //未完成
                        if(position == 1){
                            outRect.top = ViewUtils.dp2px(mActivity, 19);
                        }else{
                            outRect.top = ViewUtils.dp2px(mActivity, 18);
                        }
                    }
                }
            }
        });
    }

    private void initHeaderView(){
        // Inflated with no parent, so its layout params come from the adapter's header container;
        // updateAdapterData later casts them to LinearLayout.LayoutParams.
        headView = LayoutInflater.from(mActivity).inflate(R.layout.te_header_homework_detail, null);
        questionCountTv = headView.findViewById(R.id.question_count_tv);
        pointTv = headView.findViewById(R.id.point_tv);

        finishRateTv = headView.findViewById(R.id.finish_rate_tv);
        averageTimeTv = headView.findViewById(R.id.average_time_tv);

        finishedStudentTv = headView.findViewById(R.id.finished_student_tv);
        finishedStudentIndicatorRiv = headView.findViewById(R.id.finished_student_indicator_riv);
        unfinishedStudentTv = headView.findViewById(R.id.unfinished_student_tv);
        unfinishedStudentIndicatorRiv = headView.findViewById(R.id.unfinished_student_indicator_riv);

        tableHeaderLl = headView.findViewById(R.id.table_header_ll);

        // Each tab click restyles both tabs, shows the table header only for the finished tab,
        // sets listType, then rebuilds the rows from the lists already loaded, with no new
        // request.
        finishedStudentTv.setOnClickListener((view) -> {
            finishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            finishedStudentIndicatorRiv.setVisibility(View.VISIBLE);
            unfinishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
            unfinishedStudentIndicatorRiv.setVisibility(View.GONE);
            tableHeaderLl.setVisibility(View.VISIBLE);

            listType = TYPE_FINISHED;

            updateAdapterData();
        });

        unfinishedStudentTv.setOnClickListener((view) -> {
            unfinishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            unfinishedStudentIndicatorRiv.setVisibility(View.VISIBLE);
            finishedStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
            finishedStudentIndicatorRiv.setVisibility(View.GONE);
            tableHeaderLl.setVisibility(View.GONE);

            listType = TYPE_UNFINISHED;

            updateAdapterData();
        });

        //初始化HeaderView上的hintview
        View hintview = headView.findViewById(R.id.header_hintview);
        ((ImageView)hintview.findViewById(R.id.hintview_image)).setImageResource(R.drawable.img_kongkongruye);
        ((TextView)hintview.findViewById(R.id.hintview_text)).setText(Utils.getApp().getString(R.string.te_list_empty));
    }

    private void updateHeaderView(){
        setTitle(hwStats.title);
        // Converts milliseconds to whole minutes with integer division, e.g. 754000 ms gives 754
        // s, then 12, so partial minutes are dropped.
        averageTimeTv.setText(hwStats.avgTotalStudyLength.intValue()/1000/60 + "");
        if(hwStats.averageScore == null){
            pointTv.setText(Utils.getApp().getString(R.string.te_no_score));
        }else{
            pointTv.setText(hwStats.averageScore + "");
        }
        if(hwStats.finishRate != null){
            // finishRate is a fraction and is shown as a percentage with one decimal, e.g. 0.8567
            // becomes 85.67 and is printed as "85.7"; with no rate a dash is shown.
            finishRateTv.setText(String.format("%.1f", hwStats.finishRate.floatValue() * 100) + "");
        }else{
            finishRateTv.setText("-");
        }

        int questionCount = hwStats.questionCount;
        int subQuestionCount = hwStats.subQuestionCount;
        // The format string takes the top-level question count first and the sub-question count
        // second.
        questionCountTv.setText(String.format(Utils.getApp().getString(R.string.te_question_count_and_sub_question_count), questionCount, subQuestionCount));
    }

    private void updateAdapterData() {
        studentHwResultList.clear();

        if(listType == TYPE_FINISHED){   //已完成
            // Finished rows use one column; unfinished rows use two, with the divider set in
            // convert.
            studentHwResultList.addAll(finishedStudentHwList);
            ((GridLayoutManager)(studentHwResultListRv.getLayoutManager())).setSpanCount(1);
        }else{  //未完成
            studentHwResultList.addAll(unfinishedStudentHwList);
            ((GridLayoutManager)(studentHwResultListRv.getLayoutManager())).setSpanCount(2);
        }

        studentHwResultAdapter.notifyDataSetChanged();

        // Both tab labels are updated on every call, so the counts stay current whichever tab is
        // shown.
        finishedStudentTv.setText(String.format(Utils.getApp().getString(R.string.te_finished_count), finishedStudentHwList.size()));
        unfinishedStudentTv.setText(String.format(Utils.getApp().getString(R.string.te_unfinished_count), unfinishedStudentHwList.size()));

        View hintview = headView.findViewById(R.id.header_hintview);
        //防止列表为空时，hintview显示不全问题
        if(DataUtils.isListEmpty(studentHwResultList)){
            hintview.setVisibility(View.VISIBLE);
            // Both the adapter's header container and headView itself are stretched to the full
            // height, so the hint view inside the header can fill the space left empty by the
            // missing rows.
            RecyclerView.LayoutParams hf = (RecyclerView.LayoutParams) studentHwResultAdapter.getHeaderLayout().getLayoutParams();
            hf.height = ViewGroup.LayoutParams.MATCH_PARENT;
            studentHwResultAdapter.getHeaderLayout().setLayoutParams(hf);
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) headView.getLayoutParams();
            layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            headView.setLayoutParams(layoutParam);
        }else{
            // When rows exist, both heights go back to wrap content and the hint is hidden,
            // undoing the empty-list branch.
            RecyclerView.LayoutParams hf = (RecyclerView.LayoutParams) studentHwResultAdapter.getHeaderLayout().getLayoutParams();
            hf.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            studentHwResultAdapter.getHeaderLayout().setLayoutParams(hf);
            hintview.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) headView.getLayoutParams();
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headView.setLayoutParams(layoutParam);
        }
    }

    //获取题目列表，包括小题
    private void getQuestionList(QBQuestion qbQuestion, List<QBQuestion> questions) {
        // Recursively flattens a question tree: a question of any type other than 1000 is added as
        // a leaf, while a type-1000 question adds none of itself and descends into its
        // sub-questions in order, skipping a null or empty sub-list.
        if (qbQuestion.getType() != 1000) {
            questions.add(qbQuestion);
        } else {
            List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
            if (DataUtils.isListNotEmpty(subQuestions))
                for (int i = 0; i < subQuestions.size(); i++) {
                    getQuestionList(subQuestions.get(i), questions);
                }
        }
    }

    private void refresh(final boolean showLoading) {
        // The loading dialog is shown only for the first load and for a retry from the hint view.
        if (showLoading) showLoading("");
        hideHintView();

        networkManager.getGlobalCourseplanLessonModuleDetail(classId, scheduledCourseplanId, hwStats.courseplanLessonModuleId, new RequestListener<ClassCourseplanLessonModuleDetailResponse>() {
            @Override
            public void onSuccess(ClassCourseplanLessonModuleDetailResponse data) {
                if (showLoading) hideLoading();
                else studentHwResultListSrl.finishRefresh();

                // The server's stats replace the ones from the Intent before updateHeaderView
                // reads them.
                hwStats = data.hwStats;

                //刷新表格数据
                finishedStudentHwList.clear();
                // Both lists are cleared first, so each response fully replaces the previous split
                // instead of adding to it.
                unfinishedStudentHwList.clear();

                List<StudentHomework> list = data.studentHomeworkList;
                for(int i = 0; i < list.size(); i++){
                    StudentHomework studentHomework = list.get(i);
                    // Rows with status STATUS_FINISHED or STATUS_JUDGED count as finished; every
                    // other status, including any unknown one, goes to the unfinished list.
                    if(studentHomework.status == StudentHomework.STATUS_FINISHED || studentHomework.status == StudentHomework.STATUS_JUDGED){
                        finishedStudentHwList.add(studentHomework);
                    }else{
                        unfinishedStudentHwList.add(studentHomework);
                    }
                }

                // The header is updated before the rows, and updateAdapterData also refreshes the
                // two tab counts from the lists just filled.
                updateHeaderView();
                updateAdapterData();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                if (showLoading) hideLoading();
                else studentHwResultListSrl.finishRefresh(false);

                //处理网络异常
                networkManager.handleNetworkFailure(exception, throwable);

                //请求失败时，学生列表无数据，显示提示界面
                if(DataUtils.isListEmpty(studentHwResultList)){
                    // The full-screen retry hint appears only when no rows are shown, so a failed
                    // pull-to-refresh keeps the rows from the last successful load; tapping it
                    // retries with the loading dialog.
                    showHintView(R.drawable.bg_nonenet, (view) -> {
                        refresh(true);
                    });
                }
            }
        });
    }

    /**
     * Inner class so convert can read listType; one item layout holds both the finished and
     * unfinished containers, and convert shows one and hides the other.
     */
    class StudentHwResultAdapter extends BaseQuickAdapter<StudentHomework, BaseViewHolder> {

        public StudentHwResultAdapter(int layoutResId, List<StudentHomework> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final StudentHomework item) {

            // Each bind shows one container and hides the other, because a recycled view may last
            // have been bound under the other tab.
            if(listType == TYPE_FINISHED) {    //已完成
                helper.setGone(R.id.item_unfinished_container_rl, false);
                helper.setGone(R.id.item_finished_container_ll, true);

                //姓名
                helper.setText(R.id.item_finished_student_name_tv, item.student.name);
                //作答用时
                helper.setText(R.id.item_take_time_tv, item.totalStudyLength / 1000 / 60 + "");
                //成绩
                Integer score = null;
                // decimalScore is checked second, so it wins over the suggested score when both
                // are set, e.g. suggested 72.5 and score 85 show 85; decimals are truncated, so
                // 59.9 becomes 59.
                if (item.decimalSuggestScore != null) {
                    score = item.decimalSuggestScore.intValue();
                }
                if (item.decimalScore != null) {
                    score = item.decimalScore.intValue();
                }
                if (score == null) {
                    helper.setText(R.id.item_point_tv, "-");
                } else {
                    helper.setText(R.id.item_point_tv, score + "");
                    // Three color bands: below 60, from 60 to 79, and 80 or above.
                    if (score < 60) {
                        helper.setTextColor(R.id.item_point_tv, ContextCompat.getColor(mContext, R.color.te_red_a));
                    } else if (score < 80) {
                        helper.setTextColor(R.id.item_point_tv, Color.parseColor("#FFBE00"));
                    } else {
                        helper.setTextColor(R.id.item_point_tv, Color.parseColor("#21C270"));
                    }
                }
                RoundedImageView portraitRiv = helper.getView(R.id.item_finished_student_portrait_riv);
                // The default portrait is the boy image only when sex equals SEX_MALE; a null or
                // any other value uses the girl image.
                int defResId = (item.student.sex == null || item.student.sex != Student.SEX_MALE) ? R.drawable.img_girl : R.drawable.img_boy;
                ImageManager.GetInstance().displayLocalImage(mContext, item.student.portraitUrl, portraitRiv, defResId);
            }else{  //未完成
                helper.setGone(R.id.item_finished_container_ll, false);
                helper.setGone(R.id.item_unfinished_container_rl, true);

                //姓名
                helper.setText(R.id.item_unfinished_student_name_tv, item.student.name);
                // Adapter positions count the header at 0, so the first student (position 1) hides
                // the divider and the second (position 2) shows it, alternating down the grid.
                if(helper.getAdapterPosition() % 2 == 0){
                    helper.setGone(R.id.item_vertical_divider_view, true);
                }else{
                    helper.setGone(R.id.item_vertical_divider_view, false);
                }

                RoundedImageView portraitRiv = helper.getView(R.id.item_unfinished_student_portrait_riv);
                int defResId = (item.student.sex == null || item.student.sex != Student.SEX_MALE) ? R.drawable.img_girl : R.drawable.img_boy;
                ImageManager.GetInstance().displayLocalImage(mContext, item.student.portraitUrl, portraitRiv, defResId);

            }
        }
    }
}
