/*
 * Shows a class header and a paged lesson list, both filled from one course-plan request per page.
 * loadPage(1) fills the header, clears the list and resets paging, while higher pages append.
 * pageNumber advances only after a page succeeds, so a failed load-more asks for the same page
 * again. Loading runs on create, on pull-to-refresh, on the retry hint and whenever a
 * HwUpdateEvent arrives; the adapter renders lessonList in place and opens a lesson's detail
 * screen on tap.
 */
package com.zalbevia.student.activity.hw.course;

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
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.CourseplanClassInfoResponse;
import com.zalbevia.student.response.vo.StudentLesson;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A class's course plan as the student sees it: the class, its teachers and course, then the
 * student's lessons page by page. A lesson opens LessonDetailActivity; the class book link, when
 * the class has one, goes through the app's link routing.
 */
public class CourseClassActivity extends BaseActivity {

    private static final String INTENT_CLASS_ID = "INTENT_CLASS_ID";
    private static final String INTENT_STUDENT_COURSE_ID = "INTENT_STUDENT_COURSE_ID";
    private static final int PAGE_SIZE = 20;

    /**
     * 0 when the extra is missing.
     */
    private int classId;
    // -1 when the student has no course in this class
    private int studentCourseId;
    /**
     * The last page that loaded; load-more asks for pageNumber + 1.
     */
    private int pageNumber = 1;
    /**
     * Set from page 1's response; when it is empty or null the class book button is hidden.
     */
    private String classBookUrl;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView lessonRv;
    private ImageView coverIv;
    private TextView classInfoTv;
    private TextView teacherTv;
    private TextView courseTitleTv;
    private TextView lessonCountTv;
    private TextView classBookBtn;

    /**
     * Owned here and handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<StudentLesson> lessonList = new ArrayList<>();
    private LessonAdapter adapter;

    public static void Start(Context context, int classId, int studentCourseId) {
        Intent intent = new Intent(context, CourseClassActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        intent.putExtra(INTENT_STUDENT_COURSE_ID, studentCourseId);
        context.startActivity(intent);
    }

    /**
     * A finished homework may change lesson status, so the first page is loaded again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        // Runs without the loading overlay; the list is cleared only when the response arrives, so
        // the old lessons stay if the request fails.
        loadPage(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_class);
        classId = getIntent().getIntExtra(INTENT_CLASS_ID, 0);
        // The -1 default is sent by loadPage as a null course id.
        studentCourseId = getIntent().getIntExtra(INTENT_STUDENT_COURSE_ID, -1);
        initView();
        showLoading(null);
        loadPage(1);
        // Announces this screen on the event bus under its class name string.
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("CourseClassActivity"));
    }

    private void initView() {
        addBackBtn();
        // title is not declared in this class; when it is empty the default course class title is
        // used.
        setTitle(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.course_class_title));

        refreshLayout = findViewById(R.id.course_class_srl);
        lessonRv = findViewById(R.id.course_class_lesson_rv);
        coverIv = findViewById(R.id.course_class_cover_iv);
        classInfoTv = findViewById(R.id.course_class_info_tv);
        teacherTv = findViewById(R.id.course_class_teacher_tv);
        courseTitleTv = findViewById(R.id.course_class_course_title_tv);
        lessonCountTv = findViewById(R.id.course_class_lesson_count_tv);
        classBookBtn = findViewById(R.id.course_class_book_btn);
        classBookBtn.setText(Utils.getApp().getString(R.string.course_class_book));
        classBookBtn.setOnClickListener(v -> {
            // The URL is checked again on tap because the button's visibility is only set once
            // page 1 has loaded.
            if (StringUtils.isNotEmpty(classBookUrl)) {
                GlobalNavigationActivity.routeByLinkUrl(mActivity, classBookUrl);
            }
        });

        SmartRefreshLayoutUtils.initSRLDefaultHeader(refreshLayout, mActivity);
        lessonRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new LessonAdapter(R.layout.item_course_class_lesson, lessonList);
        lessonRv.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Asks for the page after the last one that loaded; pageNumber itself changes only
                // on success.
                loadPage(pageNumber + 1);
            }

            @Override
            public void onRefresh(RefreshLayout layout) {
                loadPage(1);
            }
        });
    }

    /**
     * Page 1 also refreshes the class header; a page shorter than PAGE_SIZE ends load-more.
     */
    private void loadPage(final int page) {
        // The hint view is hidden before every request and comes back only if a request fails
        // while the list is empty.
        hideHintView();
        // A negative studentCourseId is sent as null, so the request carries no course id.
        networkManager.getCouseplanClassInfo(classId, studentCourseId >= 0 ? studentCourseId : null, PAGE_SIZE, page, null, null,
                new RequestListener<CourseplanClassInfoResponse>() {
                    @Override
                    public void onSuccess(CourseplanClassInfoResponse response) {
                        hideLoading();
                        // Page 1 replaces the list: it is cleared and the header refreshed only
                        // once new data is in, so a failed refresh keeps the old lessons.
                        if (page == 1) {
                            refreshLayout.finishRefresh(true);
                            lessonList.clear();
                            updateHeader(response);
                        } else {
                            refreshLayout.finishLoadMore(true);
                        }
                        // Recorded only here on success, so the next load-more follows the last
                        // page that actually arrived.
                        pageNumber = page;
                        if (response.studentLessonList != null) {
                            lessonList.addAll(response.studentLessonList);
                        }
                        // Example with PAGE_SIZE 20: a page of 20 lessons keeps load-more on,
                        // while a page of 7 or a null list turns it off, so an exact multiple of
                        // 20 costs one extra empty request.
                        refreshLayout.setEnableLoadMore(response.studentLessonList != null && response.studentLessonList.size() >= PAGE_SIZE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        hideLoading();
                        // Ends whichever gesture started the request, marked as failed.
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                        networkManager.handleNetworkFailure(e, t);
                        // The full-screen hint appears only when nothing is shown; if lessons are
                        // already on screen they stay and no hint appears.
                        if (lessonList.isEmpty()) {
                            showHintView(R.drawable.bg_nonenet, v -> {
                                // A retry starts over from page 1 with the loading overlay.
                                showLoading(null);
                                loadPage(1);
                            });
                        }
                    }
                });
    }

    private void updateHeader(CourseplanClassInfoResponse response) {
        // Without clazz, the cover and the info text keep what they showed before.
        if (response.clazz != null) {
            ImageManager.GetInstance().displayGlideImage(mActivity, response.clazz.coverUrl, coverIv, R.drawable.img_yinyukapian);
            classInfoTv.setText(response.clazz.info);
        }
        // Main teachers come before assistants, joined by two spaces; a teacher with an empty name
        // is skipped, and no teachers gives an empty line.
        List<String> teacherNames = new ArrayList<>();
        addTeacherNames(teacherNames, response.mainTeacherList);
        addTeacherNames(teacherNames, response.assistTeacherList);
        teacherTv.setText(StringUtils.join(teacherNames, "  "));
        if (response.course != null) {
            courseTitleTv.setVisibility(View.VISIBLE);
            courseTitleTv.setText(response.course.title);
        } else {
            courseTitleTv.setVisibility(View.GONE);
        }
        // studentLessonCount fills the count string's format argument.
        lessonCountTv.setText(Utils.getApp().getString(R.string.course_class_lesson_count, response.studentLessonCount));
        classBookUrl = response.classBookUrl;
        classBookBtn.setVisibility(StringUtils.isNotEmpty(classBookUrl) ? View.VISIBLE : View.GONE);
    }

    private static void addTeacherNames(List<String> names, List<Teacher> teachers) {
        // A null or empty teacher list adds nothing.
        if (DataUtils.isListEmpty(teachers)) {
            return;
        }
        for (Teacher teacher : teachers) {
            if (StringUtils.isNotEmpty(teacher.name)) {
                names.add(teacher.name);
            }
        }
    }

    private class LessonAdapter extends BaseQuickAdapter<StudentLesson, BaseViewHolder> {

        LessonAdapter(int layoutResId, @Nullable List<StudentLesson> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentLesson item) {
            helper.setText(R.id.item_course_lesson_title_tv, item.title);
            // A lesson without startTime shows an empty time instead of a formatted date.
            helper.setText(R.id.item_course_lesson_time_tv, item.startTime != null
                    ? CommonUtils.GetCommonDateAndTimeString(item.startTime, "yyyy-MM-dd HH:mm") : "");
            // A lesson without classroomBrief shows an empty classroom.
            helper.setText(R.id.item_course_lesson_classroom_tv, item.classroomBrief != null ? item.classroomBrief.name : "");
            // Each bind sets a new listener that captures this item, so a recycled row opens the
            // lesson it now shows.
            helper.itemView.setOnClickListener(v -> LessonDetailActivity.start(mActivity, item.id, item.title));
        }
    }
}
