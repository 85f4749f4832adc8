/*
 * Shows one task as a header with its homework and dates, above a paged list of classes with each
 * class's average score and completion count. Start passes a title and a task id, and onCreate
 * reads them, builds the adapter and calls autoRefresh to begin. A refresh runs two requests in
 * order: getTaskDetail stores the detail response, then getTaskClassList(1) clears the rows and
 * rebuilds the header from that stored response. Load-more calls getTaskClassList alone with a
 * page number derived from the rows held. Tapping a class row or the experience-class row opens a
 * deep link when one is given, otherwise TaskStudentListActivity.
 */
package com.zalbevia.teacher.activity.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.TeacherTaskClassListResponse;
import com.zalbevia.teacher.response.TeacherTaskDetailResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.ClazzBrief;
import com.zalbevia.teacher.response.vo.FinishConfig;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Task;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TaskDetailActivity extends BaseActivity {
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_TASK_ID = "INTENT_TASK_ID";
    private SmartRefreshLayout taskDetailClassListSml;
    private RecyclerView taskDetailClassListRv;
    /**
     * Built in initView around classList, so the list must exist first; the header it holds is
     * rebuilt on every first-page load.
     */
    private BaseQuickAdapter<ClazzBrief, BaseViewHolder> mAdapter;
    private List<ClazzBrief> classList;
    /**
     * Sent with each class-list request and also used to derive the next page number and to judge
     * whether another page may exist.
     */
    private int pageSize = 15;
    /**
     * Overwritten by every getTaskClassList call. The success callback reads this field, while the
     * failure callback reads its own requestPage argument.
     */
    private int pageNumber = 1;
    private long taskId;
    /**
     * Null until the first detail request succeeds; addHeaderView reads it, and a retry from the
     * class-list failure hint sets it back to null.
     */
    private TeacherTaskDetailResponse teacherTaskDetailResponse;//任务详情

    public static void Start(Context context, String title, long taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_task_detail);
        initData();
        initView();
    }

    private void initData() {
        // Falls back to 0 when the intent carries no task id.
        taskId = getIntent().getLongExtra(INTENT_TASK_ID, 0);
        classList = new ArrayList<>();
    }

    private void initView() {
        setTitle(getIntent().getStringExtra(INTENT_TITLE));
        addBackBtn();
        taskDetailClassListRv = (RecyclerView) findViewById(R.id.task_detail_class_list_rv);
        taskDetailClassListSml = (SmartRefreshLayout) findViewById(R.id.task_detail_class_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(taskDetailClassListSml, mActivity);
        taskDetailClassListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new BaseQuickAdapter<ClazzBrief, BaseViewHolder>(R.layout.te_item_taskdetail_classlist, classList) {
            @Override
            protected void convert(final BaseViewHolder helper, final ClazzBrief item) {
                helper.setText(R.id.class_name_tv, item.info);
                // The cast drops the fraction, so an average of 87.9 shows as 87.
                helper.setText(R.id.average_score_tv, Utils.getApp().getString(R.string.te_string_id359) + (int) item.taskAverageScore);
                // Shown as finished over total, for example 12/30.
                helper.setText(R.id.finish_signin_tv, Utils.getApp().getString(R.string.te_string_id360) + item.taskFinishedStudentCount + "/" + item.taskTotalStudentCount);
                RoundedImageView class_Img = helper.getView(R.id.class_img_riv);
                // With no portrait URL no image is loaded, and the image view keeps whatever it
                // already shows.
                if (StringUtils.isNotEmpty(item.portraitUrl)) {
                    ImageManager.GetInstance().displayLocalImage(mActivity, item.portraitUrl, class_Img);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A class with zero students only shows a message. Otherwise the row's
                        // deep link wins, else the student list opens with type 0 and this class's
                        // id.
                        if (item.taskTotalStudentCount != 0) {
                            if (StringUtils.isNotEmpty(item.deepLinkUrl)) {
                                GlobalNavigationActivity.routeByLinkUrl(mActivity, item.deepLinkUrl);
                            } else {
                                TaskStudentListActivity.Start(mActivity, (byte) 0, taskId, Long.valueOf(item.id), null);
                            }
                        } else {
                            showText(Utils.getApp().getString(R.string.te_string_id361));
                        }
                    }
                });
            }
        };
        taskDetailClassListRv.setAdapter(mAdapter);
        taskDetailClassListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 1dp gap above every item except adapter position 0, which is the header
                // once one is added.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = ConvertUtils.dp2px(1);
                }
            }
        });
        taskDetailClassListSml.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Integer division of the rows held, so 15 rows asks for page 2 and 30 rows for
                // page 3.
                getTaskClassList((classList.size() / pageSize) + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh goes through the detail request first, so the header data is fetched
                // again before page 1.
                getTaskDetail(1);
            }
        });
        // Blocks touches on the list while a refresh or load-more is in progress.
        taskDetailClassListSml.setDisableContentWhenRefresh(true);
        taskDetailClassListSml.setDisableContentWhenLoading(true);
        // Fires onRefresh, which starts the first detail request and then the first page of
        // classes.
        taskDetailClassListSml.autoRefresh();
    }

    /**
     * Reads teacherTaskDetailResponse without a null check, so it runs only from a first-page
     * success that follows a stored detail. Old headers are removed first so repeated refreshes do
     * not stack them.
     */
    private void addHeaderView() {
        mAdapter.removeAllHeaderView();
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.te_header_task_detail, null);
        ImageView task_Img = headView.findViewById(R.id.task_img_iv);
        ImageView task_type_Img = headView.findViewById(R.id.task_type_img_iv);
        TextView task_title_Text = headView.findViewById(R.id.task_title_tv);
        TextView task_description_Text = headView.findViewById(R.id.task_description_tv);
        TextView task_release_time_Text = headView.findViewById(R.id.task_release_time_tv);
        TextView task_end_time_Text = headView.findViewById(R.id.task_end_time_tv);
        LinearLayout experience_class_Layout = headView.findViewById(R.id.experience_class_layout);
        TextView experience_class_name_Text = headView.findViewById(R.id.experience_class_name_tv);
        TextView experience_finish_signin_Text = headView.findViewById(R.id.experience_finish_signin_tv);
        // Each nested check skips its views when task, finishConfig or homework is absent, leaving
        // those header views as the layout defines them.
        final Task task = teacherTaskDetailResponse.task;
        if (task != null) {
            task_release_time_Text.setText(Utils.getApp().getString(R.string.te_string_id341) + CommonUtils.GetChineseDateDotString(task.startTime));
            task_end_time_Text.setText(Utils.getApp().getString(R.string.te_string_id342) + CommonUtils.GetChineseDateDotString(task.endTime));
            FinishConfig finishConfig = task.finishConfig;
            if (finishConfig != null) {
                task_description_Text.setText(finishConfig.typeStr);
                Homework homework = finishConfig.homework;
                if (homework != null) {
                    homeworkManager.setHomework(homework);
                    if (StringUtils.isNotEmpty(homework.coverUrl)) {
                        ImageManager.GetInstance().displayLocalImage(mActivity, homework.coverUrl, task_Img);
                    }
                    // The header icon comes from ClassHomework.resolveDrawable, not from
                    // getHwTypeIconRes in this class.
                    int resId = ClassHomework.resolveDrawable(homework.type, homework.mode, false);
                    task_type_Img.setImageResource(resId);
                    task_title_Text.setText(homework.info);
                }
            }
        }
        // The experience-class row appears only when the response carries studentPoolInfo.
        if (teacherTaskDetailResponse.studentPoolInfo == null) {
            experience_class_Layout.setVisibility(View.GONE);
        } else {
            experience_class_Layout.setVisibility(View.VISIBLE);
            experience_finish_signin_Text.setText(Utils.getApp().getString(R.string.te_string_id364) + teacherTaskDetailResponse.studentPoolInfo.taskFinishedStudentCount);
            experience_class_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike class rows, this row checks the finished count rather than the total.
                    // It prefers the response's top-level deep link, else it opens the student
                    // list with type 1 and the pool's org id.
                    if (teacherTaskDetailResponse.studentPoolInfo.taskFinishedStudentCount != 0) {
                        if (StringUtils.isNotEmpty(teacherTaskDetailResponse.deepLinkUrl)) {
                            GlobalNavigationActivity.routeByLinkUrl(mActivity, teacherTaskDetailResponse.deepLinkUrl);
                        } else {
                            TaskStudentListActivity.Start(mActivity, (byte) 1, taskId, null, Long.valueOf(teacherTaskDetailResponse.studentPoolInfo.orgId));
                        }
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id365));
                    }
                }
            });
        }
        mAdapter.addHeaderView(headView);
    }

    /**
     * requestPage is passed through unchanged to the class-list request once the detail arrives.
     */
    private void getTaskDetail(final int requestPage) {
        networkManager.getTaskDetail(taskId, new RequestListener<TeacherTaskDetailResponse>() {
            @Override
            public void onSuccess(TeacherTaskDetailResponse teacherTaskDetailResponse) {
                // Stored before the class list is requested, so the later addHeaderView finds it.
                TaskDetailActivity.this.teacherTaskDetailResponse = teacherTaskDetailResponse;
                getTaskClassList(requestPage);
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                networkManager.handleNetworkFailure(e, error);
                taskDetailClassListSml.finishRefresh(false);
                // Reads the stored detail field, so the no-network hint appears only when neither
                // a detail nor any class row is present.
                if (teacherTaskDetailResponse == null && classList.size() == 0) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (taskDetailClassListSml.autoRefresh()) {
                                hideHintView();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets pageNumber before the request, and the success branch then reads that field to choose
     * between replacing and appending.
     */
    private void getTaskClassList(final int requestPage) {
        this.pageNumber = requestPage;
        networkManager.getTaskClassList(taskId, pageNumber, pageSize, new RequestListener<TeacherTaskClassListResponse>() {
            @Override
            public void onSuccess(TeacherTaskClassListResponse response) {
                if (pageNumber == 1) {
                    classList.clear();
                    taskDetailClassListSml.finishRefresh(true);
                    // Runs after classList.clear(), so the header is rebuilt from the freshly
                    // stored detail for each refresh.
                    addHeaderView();
                } else {
                    taskDetailClassListSml.finishLoadMore(true);
                }
                // Load-more stays on only when this page came back full. 15 rows enables it; 9
                // rows or a null list disables it.
                if (response.classList != null && response.classList.size() >= pageSize) {
                    taskDetailClassListSml.setEnableLoadMore(true);
                } else {
                    taskDetailClassListSml.setEnableLoadMore(false);
                }
                if (response.classList != null) {
                    classList.addAll(response.classList);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                networkManager.handleNetworkFailure(e, error);
                // A failed first page ends the refresh and offers a retry hint only if there are
                // no rows. Failures on later pages just end the load-more.
                if (requestPage == 1) {
                    taskDetailClassListSml.finishRefresh(false);
                    if (classList.size() == 0) {
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (taskDetailClassListSml.autoRefresh()) {
                                    // Clears the stored detail once the retry refresh has started,
                                    // so a failing detail request can show its own hint again.
                                    teacherTaskDetailResponse = null;
                                    hideHintView();
                                }
                            }
                        });
                    }
                } else {
                    taskDetailClassListSml.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * homework.mode 1 selects the ear-training icon whatever the type. Otherwise types 4, 6, 3 or
     * 5, and 11 map to their icons, and every other type falls back to the follow-reading icon.
     */
    public int getHwTypeIconRes(Homework homework) {
        if (homework.mode == 1) {
            return R.drawable.ic_trainear;
        }
        switch (homework.type) {
            case 4:
                return R.drawable.ic_peiyin;
            case 6:
                return R.drawable.ic_clickread;
            case 3:
            case 5:
                return R.drawable.ic_video_record;
            case 11:
                return R.drawable.ic_choice;
        }
        return R.drawable.ic_gendu;
    }
}
