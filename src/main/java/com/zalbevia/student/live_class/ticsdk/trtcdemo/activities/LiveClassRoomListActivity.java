/*
 * Shows the student's classes in a pull-to-refresh list backed by classroomList, which the adapter
 * reads directly. Every load goes through loadPage: refresh asks for page 1 and load-more for
 * pageNumber + 1. Each success updates the list, pageNumber and whether load-more stays on, then
 * notifies the adapter. The status-update event, the tap on either hint view and the first load
 * all reload by starting a refresh, so they share that one path. Each row binds cover, teacher,
 * title, start time and a status label, and a tap hands the class id to gotoClassLive.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ClassroomListResponse;
import com.zalbevia.student.response.vo.Classroom;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * The student's interactive classes, paged by page number: refresh loads page 1, load-more the
 * next page. Tapping a class enters it, or plays its recording once it has ended.
 */
public class LiveClassRoomListActivity extends BaseActivity {

    /**
     * Rows asked for per request; a reply with fewer rows than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 15;

    private RecyclerView classroomRv;
    private SmartRefreshLayout classroomSrl;
    /**
     * Shared with the adapter, so it is changed in place and never reassigned; changes show only
     * after notifyDataSetChanged.
     */
    private final List<Classroom> classroomList = new ArrayList<>();
    private ClassroomListAdapter adapter;
    /**
     * Last page loaded successfully; it only moves on success, so a failed load-more asks for the
     * same page again.
     */
    private int pageNumber = 1;

    public static void Start(Context context) {
        context.startActivity(new Intent(context, LiveClassRoomListActivity.class));
    }

    /**
     * A class that was left or changed status elsewhere reloads the list.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ClassroomStatusUpdateEvent event) {
        // autoRefresh reports whether a refresh actually started; the hint is hidden only then, so
        // it stays up if no refresh begins.
        if (classroomSrl.autoRefresh()) {
            hideHintView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_classroom_list);
        initView();
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("LiveClassRoomListActivity"));
    }

    private void initView() {
        // Uses title when it is set and otherwise the default list title.
        setTitle(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.live_classroom_list_title));
        addBackBtn();

        classroomRv = findViewById(R.id.live_classroom_list_rv);
        classroomSrl = findViewById(R.id.live_classroom_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(classroomSrl, mActivity);

        classroomRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new ClassroomListAdapter(R.layout.item_live_classroom, classroomList);
        classroomRv.setAdapter(adapter);

        classroomSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadPage(pageNumber + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPage(1);
            }
        });
        // Blocks taps on the rows while a refresh or load-more runs, so a row cannot be opened
        // from a list that is about to be replaced.
        classroomSrl.setDisableContentWhenRefresh(true);
        classroomSrl.setDisableContentWhenLoading(true);
        // Starts the first load through the refresh listener, which calls loadPage(1).
        classroomSrl.autoRefresh();
    }

    /**
     * Page 1 replaces the list, later pages are appended. A page shorter than PAGE_SIZE is the
     * last one and turns load-more off.
     */
    private void loadPage(final int page) {
        networkManager.getClassroomList(page, PAGE_SIZE, new RequestListener<ClassroomListResponse>() {
            @Override
            public void onSuccess(ClassroomListResponse response) {
                // Closes whichever indicator started this request; page 1 also drops the old rows
                // so the reply replaces them rather than appending.
                if (page == 1) {
                    classroomSrl.finishRefresh(true);
                    classroomList.clear();
                } else {
                    classroomSrl.finishLoadMore(true);
                }
                pageNumber = page;
                if (response.classroomList != null) {
                    classroomList.addAll(response.classroomList);
                }
                // Example: with 15 rows returned load-more stays on; with 9 rows or a null list it
                // is turned off.
                classroomSrl.setEnableLoadMore(response.classroomList != null && response.classroomList.size() >= PAGE_SIZE);
                adapter.notifyDataSetChanged();
                // Only an empty first page shows the empty hint, and tapping it reloads page 1.
                if (page == 1 && DataUtils.isListEmpty(classroomList)) {
                    showHintView(R.drawable.bg_nonelive, v -> {
                        if (classroomSrl.autoRefresh()) {
                            hideHintView();
                        }
                    });
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                if (page == 1) {
                    classroomSrl.finishRefresh(false);
                } else {
                    classroomSrl.finishLoadMore(false);
                }
                // When rows are already shown, a failure leaves them in place and only the
                // indicator reports it; the no-network hint appears only over an empty list.
                if (classroomList.isEmpty()) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        if (classroomSrl.autoRefresh()) {
                            hideHintView();
                        }
                    });
                }
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    private class ClassroomListAdapter extends BaseQuickAdapter<Classroom, BaseViewHolder> {

        ClassroomListAdapter(int layoutResId, @Nullable List<Classroom> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Classroom item) {
            ImageView coverIv = helper.getView(R.id.live_classroom_cover_iv);
            ImageView teacherPortraitIv = helper.getView(R.id.live_classroom_teacher_portrait_iv);
            TextView statusTv = helper.getView(R.id.live_classroom_status_tv);

            ImageManager.GetInstance().displayBookCoverLandscapeImage(item.coverUrl, coverIv);
            // Portrait and name are bound only when the class has a teacher.
            if (item.teacher != null) {
                ImageManager.GetInstance().displayPortrait(item.teacher.portraitUrl, teacherPortraitIv);
                helper.setText(R.id.live_classroom_teacher_name_tv, item.teacher.name);
            }
            helper.setText(R.id.live_classroom_title_tv, item.title);
            // Shows the estimated start time, formatted as year-month-day hours:minutes.
            helper.setText(R.id.live_classroom_time_tv, CommonUtils.GetCommonDateAndTimeString(item.estimateStartTime, "yyyy-MM-dd HH:mm"));

            // Not started, in class (running or waiting to close), or ended with or without a
            // finished recording
            if (item.status == Classroom.STATUS_INACTIVE) {
                statusTv.setText(Utils.getApp().getString(R.string.live_classroom_status_not_started));
            } else if (item.status == Classroom.STATUS_ACTIVE || item.status == Classroom.STATUS_TIME_WAIT) {
                statusTv.setText(Utils.getApp().getString(R.string.live_classroom_status_in_class));
            } else if (item.recordStatus == Classroom.RECORD_STATUS_FINISHED) {
                statusTv.setText(Utils.getApp().getString(R.string.live_classroom_status_replay));
            } else {
                statusTv.setText(Utils.getApp().getString(R.string.live_classroom_status_ended));
            }

            // Every row, whatever its status, passes only the class id to gotoClassLive.
            helper.itemView.setOnClickListener(v -> mActivity.gotoClassLive(item.id));
        }
    }
}
