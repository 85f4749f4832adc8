/*
 * Shows the students assigned to one task, either for a class or for an organization pool,
 * depending on the type in the launch intent. On creation it reads the intent extras, wires the
 * list and the bottom buttons, then fetches the homework configuration. The first student load
 * starts only after that configuration arrives. Class mode loads the whole list in one request,
 * while pool mode pages by pageSize and keeps load-more on only while full pages come back. Both
 * modes share one success handler and one failure handler, which use pageNumber to tell a refresh
 * from a load-more and use the configuration flags to decide which bottom buttons appear.
 */
package com.zalbevia.teacher.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.SystemJudgeHwListActivity;
import com.zalbevia.teacher.activity.hw.StudentHwCoverActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.HwConfigResponse;
import com.zalbevia.teacher.response.TeacherTaskClassStudentListResponse;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Task;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class TaskStudentListActivity extends BaseActivity {
    public static final String INTENT_TYPE = "INTENT_TYPE";
    /**
     * The two mode values stored as a byte under INTENT_TYPE; every later branch compares type
     * against TYPE_CLASS, and anything that is not TYPE_CLASS is handled as a pool.
     */
    public static final  byte TYPE_CLASS = 0;
    public static final  byte TYPE_POOL = 1;
    public static final String INTENT_CLASSID = "INTENT_CLASSID";

    public static final String INTENT_TASKID = "INTENT_TASKID";
    public static final String INTENT_ORGID = "INTENT_ORGID";
    /**
     * classId is filled only in class mode and orgId only in pool mode; the one that does not
     * apply keeps its default of 0.
     */
    private byte type;
    private long classId;
    private long taskId;
    private long orgId;

    private  View dividerView;

    private LinearLayout bottomBtnContainer;

    private SmartRefreshLayout taskStudentlistSml;
    private RecyclerView taskStudentlistRv;
    private TextView taskPushTv;
    private TextView taskCorrectTv;
    private RelativeLayout emptyRl;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private List<Student> studentList;
    private BaseQuickAdapter<Student, BaseViewHolder> mAdapter;
    private int pageSize = 15;
    /**
     * Page last requested from the server; the response handlers read it to choose between
     * finishing a refresh (page 1) and finishing a load-more. Class loads never change it, and
     * load-more is off in class mode, so it stays 1 there.
     */
    private int pageNumber = 1;
    /**
     * Page size for the single pool request made when the correct button is tapped, so at most 30
     * homeworks are fetched per tap.
     */
    private static final int MAX_JUDGE_COUNT = 30;

    /**
     * Filled by getHwConfig before the first list load; handleSuccessResponse reads its fast-judge
     * and fast-remind flags.
     */
    private HwConfigResponse hwConfigResponse;

    /**
     * Only the id that matches the type is put into the intent (classId for TYPE_CLASS, orgId for
     * TYPE_POOL), so the other argument is not read and may be null.
     */
    public static void Start(Context o,byte type,long taskId,Long classId,Long orgId){
        Intent it = new Intent(o, TaskStudentListActivity.class);
        it.putExtra(INTENT_TYPE,type);
        it.putExtra(INTENT_TASKID, taskId);
        if(type==TYPE_CLASS){
            it.putExtra(INTENT_CLASSID,classId);
        }else if(type==TYPE_POOL){
            it.putExtra(INTENT_ORGID,orgId);
        }
        o.startActivity(it);
    }


    /**
     * A homework update reloads page 1, because autoRefresh goes through onRefresh.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.HwUpdateEvent e){
        taskStudentlistSml.autoRefresh();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_task_student_list);
        // initData must run before initView, because initView reads type. getHwConfig runs last,
        // because its success calls autoRefresh on the layout and listener set up in initView.
        initData();
        initView();
        getHwConfig();
    }

    private void initData(){
        Intent it = getIntent();
        // A missing type falls back to class mode, and missing ids fall back to 0.
        type = it.getByteExtra(INTENT_TYPE,TYPE_CLASS);
        if(type==TYPE_CLASS){
            classId = it.getLongExtra(INTENT_CLASSID,0L);
            taskId = it.getLongExtra(INTENT_TASKID, 0L);
        }else{
            taskId = it.getLongExtra(INTENT_TASKID, 0L);
            orgId = it.getLongExtra(INTENT_ORGID,0L);
        }
        studentList = new ArrayList<>();
    }

    private void initView(){
        setTitle(Utils.getApp().getString(R.string.te_string_id366));
        addBackBtn();

        taskStudentlistSml = findViewById(R.id.task_studentlist_sml);
        taskStudentlistRv = findViewById(R.id.task_studentlist_rv);
        taskPushTv = findViewById(R.id.task_push_tv);
        taskCorrectTv = findViewById(R.id.task_correct_tv);
        bottomBtnContainer = findViewById(R.id.bottom_btn_container);
        emptyRl = findViewById(R.id.empty_rl);
        dividerView = findViewById(R.id.divider_view);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(taskStudentlistSml, mActivity);
        taskStudentlistRv.setLayoutManager(new LinearLayoutManager(mActivity));

        // Row binding: avatar, display name, a status style chosen from the task, and a click
        // action that follows the same branches as the styling.
        mAdapter = new BaseQuickAdapter<Student, BaseViewHolder>(R.layout.te_item_hwcoverlist, studentList) {
            @Override
            protected void convert(BaseViewHolder helper, Student item) {
                Task task = item.task;
                CircleImageView item_portrait_img = helper.getView(R.id.item_portrait_img);
                // Avatar order: portrait URL if non-empty, otherwise a drawable picked by sex,
                // otherwise the boy drawable when sex is null.
                if (StringUtils.isNotEmpty(item.portraitUrl)) {
                    ImageManager.GetInstance(mActivity).displayPortrait(item.portraitUrl, item_portrait_img);
                }else if(item.sex != null) {
                    if (item.sex == Student.SEX_MALE) {
                        item_portrait_img.setImageResource(R.drawable.img_boy);
                    } else {
                        item_portrait_img.setImageResource(R.drawable.img_girl);
                    }
                }else{
                        item_portrait_img.setImageResource(R.drawable.img_boy);
                }
                String alias = Optional.of(item).map(i -> i.alias).orElse("");
                // The name prefers the organization student's name and falls back to name, then to
                // an empty string. A non-empty alias is appended after a dot, for example name
                // "Li" and alias "3" give "Li · 3".
                String studentName = Optional.of(item).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> Optional.of(item).map(i -> i.name).orElse(""));
                if (!alias.isEmpty()) {
                    helper.setText(R.id.item_name, studentName + " · " + alias);
                } else {
                    helper.setText(R.id.item_name, studentName);
                }


                // A studentTaskStatus of 3 means the row's homework status drives the style, and
                // the skipped tag shows when skippedQuestionCount is non-zero. Otherwise the tag
                // is hidden, task.status 4 maps to style 1, 5 maps to style 4, and other values
                // set no style.
                if (task.studentTaskStatus != null && task.studentTaskStatus == 3) {
                    StudentHomework hw = task.relatedWork.studentHomework;
                    setStudentListItemStyle(helper,hw,hw.status);
                    helper.setGone(R.id.item_skipped_tag_iv, hw.skippedQuestionCount == 0 ? false : true);
                }else{
                    helper.setGone(R.id.item_skipped_tag_iv,false);
                    if (task.status==4) {
                        setStudentListItemStyle(helper, null, (byte) 1);
                    } else if (task.status==5) {
                        setStudentListItemStyle(helper, null, (byte) 4);
                    }
                }
                // The expire-finish marker is hidden on every row.
                helper.setGone(R.id.item_expire_finish,false);

                helper.itemView.setOnClickListener(v -> {
                    // Homework with mode 1 only shows a message; any other mode opens the homework
                    // cover screen with the value 2. Task statuses 4 and 5 each show their own
                    // message instead.
                    if (task.studentTaskStatus != null && task.studentTaskStatus == 3) {
                        StudentHomework hw = task.relatedWork.studentHomework;
                        if (hw.mode == 1) {
                            showText(Utils.getApp().getString(R.string.te_string_id367));
                        }else{
                            StudentHwCoverActivity.Start(mActivity, hw, 2);
                        }
                    }else if (task.status==4) {
                        showText(Utils.getApp().getString(R.string.te_string_id368));
                    } else if (task.status==5) {
                        showText(Utils.getApp().getString(R.string.te_string_id369));
                    }
                });
            }
        };
        taskStudentlistRv.setAdapter(mAdapter);

        taskPushTv.setOnClickListener(v -> {
            showLoading(null, STYLE_TRANSPARENT);
            // The remind request sends classId. The push button is made visible only when type is
            // not TYPE_POOL, so classId is set whenever it is tapped.
            networkManager.remindEventTask(classId, taskId, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_string_id370));
                }

                @Override
                public void onFailure(BaseException ne, Throwable t) {
                    hideLoading();
                    networkManager.handleNetworkFailure(ne,t);
                }
            });
        });
        taskCorrectTv.setOnClickListener(v -> {
            // Class mode filters the rows already loaded, since that list is complete. Pool mode
            // makes a separate request because its list is paged. Two different messages separate
            // "no homework at all" from "homework but none eligible".
            if(type==TYPE_CLASS) {
                List<StudentHomework> hwList = getStudentHwList(studentList);
                if (hwList.size() > 0) {
                    List<StudentHomework> studentHwList = studentHomeworkFilter(hwList);
                    if (studentHwList.size() > 0) {
                        SystemJudgeHwListActivity.StartFirst(mActivity, studentHwList, Utils.getApp().getString(R.string.te_string_id371), "classId", classId);
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id372));
                    }
                } else {
                    showText(Utils.getApp().getString(R.string.te_string_id373));
                }
            }else{
                getTaskPoolStudentListNeedCorrect();
            }
        });

        taskStudentlistSml.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page is derived from the loaded count, for example 30 rows with
                // pageSize 15 request page 3. Load-more is enabled only after a full page, so the
                // count is a multiple of pageSize whenever this runs.
                getTaskPoolStudentList(studentList.size()/pageSize+1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts from the first page in pool mode.
                if(type==TYPE_CLASS) {
                    getTaskClassStudentList();
                }else{
                    getTaskPoolStudentList(1);
                }
            }
        });

        // The empty view is hidden only when autoRefresh reports that a refresh actually started.
        emptyRl.setOnClickListener(v -> {
            boolean isSuccess = taskStudentlistSml.autoRefresh();
            if(isSuccess) {
                emptyRl.setVisibility(View.GONE);
            }
        });
        // Rows cannot be touched while a refresh or load-more is running and the list is being
        // replaced.
        taskStudentlistSml.setDisableContentWhenRefresh(true);
        taskStudentlistSml.setDisableContentWhenLoading(true);
        // Class students come back in one response, so load-more and overscroll drag are turned
        // off for that mode.
        if(type==TYPE_CLASS) {
            taskStudentlistSml.setEnableLoadMore(false);
            taskStudentlistSml.setEnableOverScrollDrag(false);
        }
    }

    /**
     * 设置列表item的样式
     * @param helper
     * @param hw
     */
    private void setStudentListItemStyle(BaseViewHolder helper,StudentHomework hw,byte status){
        TERoundTextView item_status = helper.getView(R.id.item_status);
        switch (status){
            case   2:  {
                helper.setGone(R.id.item_time, true);
                helper.setText(R.id.item_time, CommonUtils.GetChineseDateString(hw.finishTime));
                item_status.setText(Utils.getApp().getString(R.string.te_string_id376));
                item_status.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
                item_status.setBorderColor(ContextCompat.getColor(mActivity, R.color.te_green_d));
                item_status.setTextColor(ContextCompat.getColor(mActivity, R.color.te_green_d));

                if (hw.suggestScore != null) {
                    helper.setText(R.id.item_tip, Utils.getApp().getString(R.string.te_string_id377));
                    helper.setText(R.id.item_mark, hw.suggestScore+"");
                    helper.setTextColor(R.id.item_mark, ContextCompat.getColor(mActivity,R.color.te_black_d));
                    // Thresholds are on a 0–5 scale and suggestScore is compared on a 0–100 scale,
                    // hence the factor of 20. With the defaults 4 and 2.5, the cut-offs are 80 and
                    // 50, so a suggestScore of 65 is shown in yellow.
                    if(hw.suggestScore >= getIflyExcellentThreshold(hw) * 20){
                        helper.setTextColor(R.id.item_mark, ContextCompat.getColor(mActivity,R.color.te_green_a));
                    }else if(hw.suggestScore >= getIflyGoodThreshold(hw) * 20){
                        helper.setTextColor(R.id.item_mark, ContextCompat.getColor(mActivity,R.color.te_yellow_c));
                    }else{
                        helper.setTextColor(R.id.item_mark, ContextCompat.getColor(mActivity,R.color.te_red_a));
                    }
                } else {
                    helper.setText(R.id.item_tip, Utils.getApp().getString(R.string.te_string_id203));
                    helper.setText(R.id.item_mark, "");
                }
            }break;
            case  3:  {
                helper.setGone(R.id.item_time, true);
                helper.setText(R.id.item_time, CommonUtils.GetChineseDateString(hw.finishTime));
                item_status.setText(Utils.getApp().getString(R.string.te_string_id376));
                item_status.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
                item_status.setBorderColor(ContextCompat.getColor(mActivity, R.color.te_green_d));
                item_status.setTextColor(ContextCompat.getColor(mActivity, R.color.te_green_d));

                helper.setText(R.id.item_tip, Utils.getApp().getString(R.string.te_string_id380));
                helper.setText(R.id.item_mark, hw.score+"");

                // Here the score is relative to the homework's fullScore, so each threshold
                // becomes threshold/5 of fullScore. With fullScore 10 and the defaults, the
                // cut-offs are 8 and 5, so a score of 6 is yellow and 4 is red.
                if(hw.score >= ((getIflyExcellentThreshold(hw) / 5.0) * hw.fullScore)){
                    helper.setTextColor(R.id.item_mark, ContextCompat.getColor(mActivity,R.color.te_green_a));
                }else if(hw.score >= (getIflyGoodThreshold(hw) / 5.0) * hw.fullScore){
                    helper.setTextColor(R.id.item_mark, ContextCompat.getColor(mActivity,R.color.te_yellow_c));
                }else{
                    helper.setTextColor(R.id.item_mark, ContextCompat.getColor(mActivity,R.color.te_red_a));
                }
            }break;
            case  4:  {
                helper.setGone(R.id.item_time, false);
                item_status.setText(Utils.getApp().getString(R.string.te_string_id381));
                item_status.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
                item_status.setBorderColor(ContextCompat.getColor(mActivity, R.color.te_red_a));
                item_status.setTextColor(ContextCompat.getColor(mActivity, R.color.te_red_a));
                helper.setText(R.id.item_tip, Utils.getApp().getString(R.string.te_string_id375));
                helper.setText(R.id.item_mark, "");
            }break;
            case  1:  {
                helper.setGone(R.id.item_time, false);
                item_status.setText(Utils.getApp().getString(R.string.te_string_id374));
                item_status.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
                item_status.setBorderColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
                item_status.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
                helper.setText(R.id.item_tip, Utils.getApp().getString(R.string.te_string_id375));
                helper.setText(R.id.item_mark,  "");
            }break;
        }
    }

    /**
     * 获得科大讯飞的完成情况良好线***
     * @param homework
     * @return
     */
    private double getIflyExcellentThreshold(StudentHomework homework){
        if(HomeworkManager.GetInstance().getHomework()!=null && HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold != null){
            return HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold;
        }else if(homework.iflyExcellentThreshold!=null){
            return homework.iflyExcellentThreshold;
        }else{
            return 4;
        }
    }

    /**
     * 获得科大讯飞的成完情况一般线***
     * @param homework
     * @return
     */
    private double getIflyGoodThreshold(StudentHomework homework){
        if(HomeworkManager.GetInstance().getHomework()!=null && HomeworkManager.GetInstance().getHomework().iflyGoodThreshold != null){
            return HomeworkManager.GetInstance().getHomework().iflyGoodThreshold;
        }else if(homework.iflyGoodThreshold!=null){
            return homework.iflyGoodThreshold;
        }else{
            return 2.5;
        }
    }
    /**
     * 获得任务详情配置
     */
    private void getHwConfig(){
        showLoading("", STYLE_NORMAL);
        Long classId = null;
        Integer orgId = null;
        if(type==TYPE_CLASS){
            classId = this.classId;
        }else{
            orgId = Long.valueOf(this.orgId).intValue();
        }
        networkManager.getTeacherHwConfig(null, classId,orgId, new RequestListener<HwConfigResponse>() {
            @Override
            public void onSuccess(HwConfigResponse response) {
                hideLoading();
                hwConfigResponse = response;
                // The student list is loaded only after the configuration succeeds. On failure the
                // retry hint runs this method again, so the list stays unloaded until the
                // configuration comes back.
                taskStudentlistSml.autoRefresh();
            }

            @Override
            public void onFailure(BaseException ne, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(ne, t);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHintView();
                        getHwConfig();
                    }
                });
            }
        });
    }

    /**
     * 获得一个班级的学生列表数据
     */
    private void getTaskClassStudentList() {
        // This request does not touch pageNumber, so the shared handlers treat it as a page-1
        // refresh.
        networkManager.getTaskClassStudentList(classId, taskId, new RequestListener<TeacherTaskClassStudentListResponse>() {
            @Override
            public void onSuccess(TeacherTaskClassStudentListResponse response) {
                handleSuccessResponse(response);
            }

            @Override
            public void onFailure(BaseException ne, Throwable t) {
                handleFailResponse(ne,t);
            }
        });
    }

    /**
     * 获得一个机构的学生列表数据
     * @param pn
     */
    private void getTaskPoolStudentList(int pn) {
        // The page is stored before the request so that the handlers know whether it was a refresh
        // or a load-more once the response arrives.
        this.pageNumber = pn;
        networkManager.getTaskPoolStudentList(taskId, pageNumber, pageSize, null,null, new RequestListener<TeacherTaskClassStudentListResponse>() {
            @Override
            public void onSuccess(TeacherTaskClassStudentListResponse response) {
                handleSuccessResponse(response);
            }

            @Override
            public void onFailure(BaseException ne, Throwable t) {
                handleFailResponse(ne,t);
            }
        });
    }

    private void getTaskPoolStudentListNeedCorrect(){
        showLoading(null, STYLE_TRANSPARENT);
        // Fetches the first MAX_JUDGE_COUNT pool students, passing the extra filter arguments
        // (byte 2 and true) that the normal paged call leaves null. The result goes through the
        // same extraction and filtering as class mode, and the judge list is opened keyed by
        // "orgId".
        networkManager.getTaskPoolStudentList(taskId, 1, MAX_JUDGE_COUNT, (byte) 2,true, new RequestListener<TeacherTaskClassStudentListResponse>() {
            @Override
            public void onSuccess(TeacherTaskClassStudentListResponse response) {
                hideLoading();
                if (response.students != null && response.students.size() > 0) {
                    List<StudentHomework> hwList = getStudentHwList(response.students);
                    List<StudentHomework> studentHwList = studentHomeworkFilter(hwList);
                    if (studentHwList.size() > 0) {
                        SystemJudgeHwListActivity.StartFirst(mActivity, studentHwList, Utils.getApp().getString(R.string.te_string_id371), "orgId", orgId);
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id196));
                    }
                } else {
                    showText(Utils.getApp().getString(R.string.te_string_id196));
                }
            }

            @Override
            public void onFailure(BaseException ne, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(ne,t);
            }
        });
    }

    /**
     * On a failed page-1 request the refresh ends as failed, and the network hint appears only if
     * no rows are shown yet, so rows already on screen stay visible. On a failed later page only
     * the load-more ends as failed.
     */
    private void handleFailResponse(BaseException ne,Throwable t){
        networkManager.handleNetworkFailure(ne,t);
        if (pageNumber == 1) {
            taskStudentlistSml.finishRefresh(false);
            if (studentList.size() == 0) {
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSuccess = taskStudentlistSml.autoRefresh();
                        if(isSuccess) {
                            hideHintView();
                        }
                    }
                });
            }
        } else {
            taskStudentlistSml.finishLoadMore(false);
        }
    }

    /**
     * Page 1 replaces the list and any later page appends to it. The bottom buttons are then
     * recomputed on every success.
     */
    private void handleSuccessResponse(TeacherTaskClassStudentListResponse response){
        if (pageNumber == 1) {
            studentList.clear();
            taskStudentlistSml.finishRefresh(true);
        } else {
            taskStudentlistSml.finishLoadMore(true);
        }

        if(type==TYPE_POOL) {
            // A full page may mean more remain, so load-more stays on. For example, 15 rows with
            // pageSize 15 keep it on, while 9 rows turn it off.
            if (response.students != null && response.students.size() >= pageSize) {
                taskStudentlistSml.setEnableLoadMore(true);
            } else {
                taskStudentlistSml.setEnableLoadMore(false);
            }
        }

        if (response.students != null) {
            studentList.addAll(response.students);
        }
        mAdapter.notifyDataSetChanged();
        if (studentList.size() > 0) {
            int i = 0;
            // i counts the visible buttons: the divider appears only when both buttons show, and
            // the container is hidden when neither does.
            if (hwConfigResponse.isFastJudgeEnabled) {
                taskCorrectTv.setVisibility(View.VISIBLE);
                i++;
            } else {
                taskCorrectTv.setVisibility(View.GONE);
            }

            // The remind button never appears in pool mode, even when the configuration enables
            // it.
            if (hwConfigResponse.isFastRemindEnabled && type!=TYPE_POOL) {
                taskPushTv.setVisibility(View.VISIBLE);
                i++;
            } else {
                taskPushTv.setVisibility(View.GONE);
            }

            if (i == 2) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            //如果任务列表数据大于0,按钮组才显示
            if (i == 0) {
                bottomBtnContainer.setVisibility(View.GONE);
            } else {
                bottomBtnContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // With no rows, the buttons are hidden and the tappable empty view is shown.
            bottomBtnContainer.setVisibility(View.GONE);
            emptyRl.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 获得学生列表的作业列表
     * @param list
     * @return
     */
    private List<StudentHomework> getStudentHwList(List<Student> list){
        List<StudentHomework> homeworkList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            Student student = list.get(i);
            if(student.task !=null && student.task.relatedWork!=null && student.task.relatedWork.studentHomework!=null){
                student.task.relatedWork.studentHomework.student = student;
                homeworkList.add(student.task.relatedWork.studentHomework);
            }
        }
        return homeworkList;
    }

    /**
     * 过滤出一键批改的homework
     * @param list
     * @return
     */
    private List<StudentHomework> studentHomeworkFilter(List<StudentHomework> list){
        // Keeps only finished homework that has a suggested score, or where every required
        // question was skipped (for example 5 needed and 5 skipped). Each kept item is reduced to
        // a copy through getSimpleStudentHw.
        List<StudentHomework> homeworkList = new ArrayList<>();
        for(StudentHomework item:list){
            if(item.status == StudentHomework.STATUS_FINISHED){
                if(item.suggestScore!=null || (item.needAnswerQuestionCount == item.skippedQuestionCount)){
                    homeworkList.add(getSimpleStudentHw(item));
                }
            }
        }

        return homeworkList;
    }

    /**
     * Builds a new object carrying only the student, the ids, the score-related fields and the
     * question counts; every other field is left at its default.
     */
    private StudentHomework getSimpleStudentHw(StudentHomework homework){
        StudentHomework item = new StudentHomework();
        item.student = homework.student;
        item.id = homework.id;
        item.type = homework.type;
        item.title = homework.title;
        item.suggestScore = homework.suggestScore;
        item.iflyExcellentThreshold = homework.iflyExcellentThreshold;
        item.iflyGoodThreshold = homework.iflyGoodThreshold;
        item.skippedQuestionCount = homework.skippedQuestionCount;
        item.needAnswerQuestionCount = homework.needAnswerQuestionCount;
        return item;
    }
}
