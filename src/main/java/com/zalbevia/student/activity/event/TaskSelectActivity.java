/*
 * Shows the tasks of one event step in a two-column grid and starts the chosen task's homework.
 * getData loads the step by the id from the intent and fills taskList. A tap fetches that task's
 * detail. Only tasks whose finish config type is 1 go on: their homework and a new StudentHomework
 * record are stored on HomeworkManager, the homework files are downloaded with a progress view,
 * and doOrSeeHw opens them. The step field set by getData is read again when the record is built,
 * so a task can only start after its step has loaded.
 */
package com.zalbevia.student.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EventStepDetailResponse;
import com.zalbevia.student.response.vo.EventTaskDetailResponse;
import com.zalbevia.student.response.vo.Step;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Task;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.recyclerview.GridDecoration;

import java.util.ArrayList;
import java.util.List;

public class TaskSelectActivity extends BaseActivity {

    /**
     * Intent key for the step id; Start writes it and onCreate reads it.
     */
    public static final String INTENT_STEP_ID = "INTENT_STEP_ID";
    HomeworkManager homeworkManager;

    long stepId;
    Step step;
    List<Step> stepList;
    List<Task> taskList;

    RecyclerView recyclerView;
    BaseQuickAdapter<Task, BaseViewHolder> adapter;

    public static void Start(Context mContext, long stepId) {
        Intent intent = new Intent(mContext, TaskSelectActivity.class);
        intent.putExtra(INTENT_STEP_ID, stepId);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_select);
        homeworkManager = HomeworkManager.GetInstance();
        stepList = new ArrayList<>();
        taskList = new ArrayList<>();

        // A missing extra gives 0, and that 0 is still sent to getStepDetail.
        stepId = getIntent().getLongExtra(INTENT_STEP_ID, 0);

        recyclerView = (RecyclerView) findViewById(R.id.ats_rv);
        setTitle(Utils.getApp().getString(R.string.st_string_id418));
        addBackBtn();

        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.addItemDecoration(new GridDecoration(2, 10, 14, 1, 0));

        (adapter = new BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_select_step, taskList) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Task task) {
                ImageView iv = baseViewHolder.getView(R.id.iss_iv);

                ImageManager.GetInstance().displayGlideImage(mActivity, task.coverUrl, iv);
                baseViewHolder.setText(R.id.iss_tv, task.title);
            }
        }).addHeaderView(CommonUtils.GetListViewDivider(this, 16, R.color.full_trans));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The task's cover and title come from the step's list, but the finish config is
                // only in the detail response, so each tap makes another request.
                showLoading(null);
                Task task = taskList.get(i);
                networkManager.getTaskDetail(task.id, new RequestListener<EventTaskDetailResponse>() {
                    @Override
                    public void onSuccess(EventTaskDetailResponse eventTaskDetailResponse) {
                        hideLoading();
                        // checkAndDownloadHw runs only on success; on failure the loading view is
                        // hidden and the error goes to the shared failure handler.
                        checkAndDownloadHw(eventTaskDetailResponse.task);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, throwable);
                    }
                });
            }
        });
        adapter.bindToRecyclerView(recyclerView);
        getData();
    }

    private void getData(){
        // The retry hint calls getData again, so an old hint is hidden before the new request
        // starts.
        hideHintView();
        showLoading(null);
        networkManager.getStepDetail(stepId, new RequestListener<EventStepDetailResponse>() {
            @Override
            public void onSuccess(EventStepDetailResponse eventStepDetailResponse) {
                hideLoading();
                // step is kept because checkAndDownloadHw reads step.id when it builds the
                // StudentHomework record.
                step = eventStepDetailResponse.step;
                taskList.clear();
                taskList.addAll(step.taskList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
            }
        });
    }

    private void checkAndDownloadHw(Task task) {
        // Any finish config type other than 1 shows a message and stops, so no homework state is
        // changed.
        if (1 != task.finishConfig.type) {
            showText(Utils.getApp().getString(R.string.st_string_id354));
            return;
        } else {
            // setHomework must come first, because the type and mode below are read back through
            // getHomework().
            homeworkManager.setHomework(task.finishConfig.homework);
            StudentHomework studentHomework = new StudentHomework();
            // The record takes its id from the current student's cached info, together with the
            // event task and step ids, so it is tied to this student and this task.
            studentHomework.id = StudentManager.GetInstance().getStudentInfoResponse().student.id;
            studentHomework.status = 1;
            studentHomework.type = homeworkManager.getHomework().type;
            studentHomework.mode = homeworkManager.getHomework().mode;
            studentHomework.eventTaskId = task.id;
            studentHomework.eventStepId = step.id;
            studentHomework.localFromType = (byte) 4;

            // The record is stored before the download starts, so the manager holds both homework
            // and record when doOrSeeHw runs.
            homeworkManager.setStudentHomework(studentHomework);
            downloadHwFiles();
        }
    }

    private void downloadHwFiles() {
        // The progress view is opened at 0 and then moved by onProgress with the values the
        // download reports.
        showProgressView();
        updateProgressView(0);
        homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean succeed, List<BaseException> exceptionList) {
                hideProgressView();
                if (succeed) {
                    // The homework screen opens only after every file succeeds; otherwise the
                    // whole list of collected exceptions goes to the failure handler.
                    homeworkManager.doOrSeeHw(TaskSelectActivity.this);
                } else {
                    networkManager.handleNetworkFailureList(exceptionList);
                }
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });

    }

    private void showProgressView(){
        // Any progress view still showing is hidden first, and the new one is stored in
        // progressView for updateProgressView and hideProgressView.
        hideProgressView();
        progressView = showCustomProgressView(Utils.getApp().getString(R.string.st_string_id417));
    }




}
