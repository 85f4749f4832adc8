/*
 * Shows one class's course lessons as a list that is pulled to refresh and loaded page by page
 * from the server. Each user action is routed to the screen or request that changes a lesson.
 * refresh() replaces lessonList from the first page and loadMore() appends the next one. Both
 * share lessonList with the adapter, which renders it in place. Tapping a row opens
 * ScheduleActivity for that one lesson, the header text opens AddLessonActivity, and
 * autoSchedule() and removeLesson() call the server directly. Every successful change ends in a
 * posted ScheduleChangeEvent, which onEvent turns back into a full reload, so the list is never
 * patched locally after an edit.
 */
package com.zalbevia.teacher.activity.courseschedule;

import android.content.Context;
import android.content.Intent;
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
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.CourseplanLessonListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lesson schedule of a class's course: every course lesson with its time, or "not scheduled".
 * A tap (re)schedules that lesson, a long press removes a scheduled lesson, the header adds
 * lessons and "auto" lets the server schedule the rest. Any change posts ScheduleChangeEvent,
 * which reloads this list and the class screens that show lessons.
 */
public class ClassScheduleActivity extends BaseActivity {

    /**
     * Intent extra keys that start() writes and onCreate reads back; every read falls back to 0
     * when its extra is absent.
     */
    private static final String INTENT_CLASS_ID = "intent_class_id";
    private static final String INTENT_ORG_ID = "intent_org_id";
    private static final String INTENT_COURSE_ID = "intent_course_id";
    /**
     * Rows requested per page; loadMore derives its page number from this, so changing it shifts
     * which page is asked for next.
     */
    private static final int PAGE_SIZE = 15;
    // all lessons, scheduled or not
    private static final int SCHEDULE_STATUS_ALL = 0;

    /**
     * classId filters the lesson list and drives auto scheduling; orgId and courseId are only
     * passed on to AddLessonActivity and ScheduleActivity.
     */
    private int classId;
    private int orgId;
    private long courseId;
    /**
     * Handed to the adapter by reference and only changed in place with clear and addAll, so the
     * adapter always renders this same instance.
     */
    private final List<CourseplanLesson> lessonList = new ArrayList<>();
    private SmartRefreshLayout lessonListSrl;
    private LessonAdapter adapter;

    /** The lessons of a class were scheduled, changed or removed. */
    public static class ScheduleChangeEvent extends EventConsts.BaseEvent {
    }

    public static void start(Context context, int classId, int orgId, long courseId) {
        Intent intent = new Intent(context, ClassScheduleActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        intent.putExtra(INTENT_ORG_ID, orgId);
        intent.putExtra(INTENT_COURSE_ID, courseId);
        context.startActivity(intent);
    }

    /**
     * Delivered on the main thread because it touches views; it reloads with the loading overlay,
     * since no pull-down header is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScheduleChangeEvent event) {
        refresh(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_class_schedule);
        classId = getIntent().getIntExtra(INTENT_CLASS_ID, 0);
        orgId = getIntent().getIntExtra(INTENT_ORG_ID, 0);
        courseId = getIntent().getLongExtra(INTENT_COURSE_ID, 0);

        setTitle(Utils.getApp().getString(R.string.te_class_schedule));
        addBackBtn();
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText(Utils.getApp().getString(R.string.te_add_lesson));
        getRightTextView().setOnClickListener(v -> AddLessonActivity.start(mActivity, classId, orgId, courseId));
        // The auto button only asks for confirmation; autoSchedule runs from the confirm listener,
        // and cancelling (null listener) does nothing.
        findViewById(R.id.acs_auto_tv).setOnClickListener(v -> showConfirmCancelDialog(
                Utils.getApp().getString(R.string.te_schedule_auto_confirm), v1 -> autoSchedule(), null));

        lessonListSrl = findViewById(R.id.acs_lesson_list_srl);
        RecyclerView lessonListRv = findViewById(R.id.acs_lesson_list_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(lessonListSrl, mActivity);
        lessonListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down passes false so the response finishes the refresh header instead of
                // hiding an overlay.
                refresh(false);
            }
        });
        lessonListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new LessonAdapter(R.layout.te_item_class_schedule, lessonList);
        // a long press on a scheduled lesson removes it from the schedule
        adapter.onLessonLongClickListener = lesson -> {
            // An unscheduled lesson has nothing to remove, so returning false leaves the long
            // press unconsumed.
            if (lesson.startTime == null) {
                return false;
            }
            showConfirmCancelDialog(Utils.getApp().getString(R.string.te_schedule_remove_confirm), v -> removeLesson(lesson), null);
            return true;
        };
        lessonListRv.setAdapter(adapter);
        // No header view is added, so the click position indexes lessonList directly.
        adapter.setOnItemClickListener((a, view, position) -> {
            CourseplanLesson lesson = lessonList.get(position);
            // The lesson goes both as the lesson being edited and as the one-element list to
            // schedule, so ScheduleActivity prefills its day and later saves it as an update when
            // it already has a start time.
            ScheduleActivity.start(mActivity, classId, orgId, courseId, ScheduleActivity.MODE_SINGLE, lesson, Collections.singletonList(lesson));
        });
        refresh(true);
    }

    /**
     * Always asks for page 1 with offset 0 and no last id, and on success replaces the whole list;
     * showLoading chooses between the overlay and the pull-down header for the matching finish
     * call.
     */
    private void refresh(boolean showLoading) {
        hideHintView();
        if (showLoading) showLoading("");
        networkManager.getCourseplanLessonList(null, classId, null, SCHEDULE_STATUS_ALL, PAGE_SIZE, 1, 0, null, new RequestListener<CourseplanLessonListResponse>() {
            @Override
            public void onSuccess(CourseplanLessonListResponse response) {
                if (showLoading) hideLoading();
                else lessonListSrl.finishRefresh(true);
                lessonList.clear();
                if (response.lessonList != null) lessonList.addAll(response.lessonList);
                adapter.notifyDataSetChanged();
                // Load-more stays on while fewer rows than the total are held: with 15 of 40
                // loaded it is enabled, and once 40 are held it is turned off.
                lessonListSrl.setEnableLoadMore(lessonList.size() < response.totalCount);
                if (lessonList.isEmpty()) {
                    showHintView(R.drawable.bg_noneanydata, v -> refresh(true));
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                if (showLoading) hideLoading();
                else lessonListSrl.finishRefresh(false);
                networkManager.handleNetworkFailure(exception, t);
                // The failure hint only replaces an empty list; rows from an earlier load stay
                // visible after a failed refresh.
                if (lessonList.isEmpty()) {
                    showHintView(R.drawable.bg_nonenet, v -> refresh(true));
                }
            }
        });
    }

    private void loadMore() {
        // With nothing loaded there is no last lesson to continue after, so the load-more spinner
        // is just stopped.
        if (lessonList.isEmpty()) {
            lessonListSrl.finishLoadMore();
            return;
        }
        // Page, offset and last id all come from the current list: with 30 lessons held it asks
        // for page 30/15+1 = 3, offset 30 and the id of the 30th lesson.
        networkManager.getCourseplanLessonList(null, classId, null, SCHEDULE_STATUS_ALL, PAGE_SIZE, lessonList.size() / PAGE_SIZE + 1,
                lessonList.size(), lessonList.get(lessonList.size() - 1).id, new RequestListener<CourseplanLessonListResponse>() {
                    @Override
                    public void onSuccess(CourseplanLessonListResponse response) {
                        lessonListSrl.finishLoadMore(true);
                        if (response.lessonList != null) lessonList.addAll(response.lessonList);
                        adapter.notifyDataSetChanged();
                        lessonListSrl.setEnableLoadMore(lessonList.size() < response.totalCount);
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        lessonListSrl.finishLoadMore(false);
                        networkManager.handleNetworkFailure(exception, t);
                    }
                });
    }

    /**
     * Blocks input with a transparent overlay while the server schedules the class; the list is
     * not touched here but reloaded through the posted event.
     */
    private void autoSchedule() {
        showLoading("", STYLE_TRANSPARENT);
        networkManager.autoCreateLesson(classId, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                EventManager.GetInstance().post(new ScheduleChangeEvent());
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, t);
            }
        });
    }

    /**
     * Deletes by the lesson's id; as with autoSchedule, the list updates only through the
     * ScheduleChangeEvent posted on success.
     */
    private void removeLesson(CourseplanLesson lesson) {
        showLoading("", STYLE_TRANSPARENT);
        networkManager.deleteCourseplanLesson(lesson.id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                EventManager.GetInstance().post(new ScheduleChangeEvent());
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, t);
            }
        });
    }

    /**
     * Long-press hook for rows; the returned boolean says whether the press was consumed.
     */
    interface OnLessonLongClickListener {
        boolean onLongClick(CourseplanLesson lesson);
    }

    static class LessonAdapter extends BaseQuickAdapter<CourseplanLesson, BaseViewHolder> {
        OnLessonLongClickListener onLessonLongClickListener;

        LessonAdapter(int layoutResId, List<CourseplanLesson> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseplanLesson item) {
            // Set on every bind because rows are recycled, so the lambda must capture this row's
            // item; with no listener the press is not consumed.
            helper.itemView.setOnLongClickListener(v -> onLessonLongClickListener != null && onLessonLongClickListener.onLongClick(item));
            helper.setText(R.id.item_schedule_title_tv, item.title);
            if (item.startTime != null) {
                // Built as the date, the start as HH:mm and, only when endTime exists, "-" plus
                // the end as HH:mm, e.g. "<date> 08:30-09:15".
                String time = CommonUtils.GetDateString(item.startTime) + " "
                        + CommonUtils.GetCommonDateAndTimeString(item.startTime, "HH:mm")
                        + (item.endTime != null ? "-" + CommonUtils.GetCommonDateAndTimeString(item.endTime, "HH:mm") : "");
                helper.setText(R.id.item_schedule_time_tv, time);
            } else {
                helper.setText(R.id.item_schedule_time_tv, Utils.getApp().getString(R.string.te_schedule_not_scheduled));
            }
        }
    }
}
