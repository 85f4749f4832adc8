/*
 * Receives the class and course as JSON in its arguments, parses them in onCreate, and builds the
 * paged list in onViewCreated, whose autoRefresh starts the first load. getStudents serves both
 * the pull-down (page 1, replace) and load-more (next page, append) over the studentList shared
 * with the adapter. A row tap requests that student's per-lesson statistics and offers them in a
 * dialog, and the chosen lesson opens StudentLessonDetailActivity.
 */
package com.zalbevia.teacher.activity.coursestats;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseStatsStudentResponse;
import com.zalbevia.teacher.response.CourseStatsStudentsResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.response.vo.coursestats.StudentCourseStats;
import com.zalbevia.teacher.response.vo.coursestats.StudentLessonStatsBrief;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Second tab of the course statistics: the class's students with their lesson participation and
 * module completion, paged. A tap loads the student's lessons and lets the teacher open one
 * lesson's detail.
 */
public class StudentStatsFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String INTENT_CLAZZ = "INTENT_CLAZZ";
    private static final String INTENT_COURSE = "INTENT_COURSE";
    private static final int PAGE_SIZE = 20;

    private Clazz clazz;
    private CourseplanBrief courseplanBrief;
    /**
     * Shared by reference with the adapter and only changed in place.
     */
    private final List<StudentCourseStats> studentList = new ArrayList<>();
    private SmartRefreshLayout studentStatsSrl;
    private StudentAdapter adapter;

    public static StudentStatsFragment newInstance(Clazz clazz, CourseplanBrief courseplanBrief) {
        StudentStatsFragment fragment = new StudentStatsFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_CLAZZ, DataUtils.Obj2JsonStr(clazz));
        args.putString(INTENT_COURSE, DataUtils.Obj2JsonStr(courseplanBrief));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clazz = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_CLAZZ), Clazz.class);
            courseplanBrief = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_COURSE), CourseplanBrief.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_course_student_stats, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        studentStatsSrl = view.findViewById(R.id.fcss_student_stats_srl);
        RecyclerView studentStatsRv = view.findViewById(R.id.fcss_student_stats_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(studentStatsSrl, activity);
        studentStatsSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getStudents(true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getStudents(false);
            }
        });
        studentStatsRv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new StudentAdapter(R.layout.te_item_course_student_stats, studentList);
        studentStatsRv.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> showStudentLessons(studentList.get(position)));
        // autoRefresh fires the refresh listener, so the first load goes through getStudents(true)
        // like a pull-down.
        studentStatsSrl.autoRefresh();
    }

    private void getStudents(boolean refresh) {
        // Without a course nothing can be requested, so only the refresh header is finished.
        if (courseplanBrief == null) {
            studentStatsSrl.finishRefresh();
            return;
        }
        // A refresh always asks for page 1; a load-more continues from the rows held: 40 students
        // gives 40/20+1 = page 3.
        int pageNumber = refresh ? 1 : studentList.size() / PAGE_SIZE + 1;
        networkManager.getCourseplanStudentStatsList(courseplanBrief.id, null, null, pageNumber, PAGE_SIZE, new RequestListener<CourseStatsStudentsResponse>() {
            @Override
            public void onSuccess(CourseStatsStudentsResponse response) {
                // The list is cleared only after a successful response, so a failed refresh keeps
                // the old rows.
                if (refresh) {
                    studentStatsSrl.finishRefresh(true);
                    studentList.clear();
                } else {
                    studentStatsSrl.finishLoadMore(true);
                }
                if (response.students != null) studentList.addAll(response.students);
                adapter.notifyDataSetChanged();
                // More pages stay enabled while fewer rows than the total are held, e.g. 40 of 45.
                studentStatsSrl.setEnableLoadMore(studentList.size() < response.totalCount);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                if (refresh) studentStatsSrl.finishRefresh(false);
                else studentStatsSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * Loads the student's lessons and offers them in a list; a pick opens that lesson's detail.
     */
    private void showStudentLessons(StudentCourseStats student) {
        showFragLoading("");
        networkManager.getCourseplanStudentStatsInfo(courseplanBrief.id, student.studentId, new RequestListener<CourseStatsStudentResponse>() {
            @Override
            public void onSuccess(CourseStatsStudentResponse response) {
                hideFragLoading();
                // The response can arrive after the fragment is detached; then, as with an empty
                // lesson list, only the toast is shown and no dialog is built.
                if (!isAdded() || response.info == null || DataUtils.isListEmpty(response.info.studentLessons)) {
                    activity.showText(Utils.getApp().getString(R.string.te_list_empty));
                    return;
                }
                List<StudentLessonStatsBrief> lessons = response.info.studentLessons;
                String[] items = new String[lessons.size()];
                for (int i = 0; i < lessons.size(); i++) {
                    StudentLessonStatsBrief lesson = lessons.get(i);
                    // Each entry is the title and the completed modules over all modules, e.g.
                    // "<title>  3/5".
                    items[i] = String.format(Locale.getDefault(), "%s  %d/%d", lesson.title,
                            lesson.completeLessonModuleCount, lesson.lessonModuleCount);
                }
                new AlertDialog.Builder(activity)
                        .setTitle(student.studentName)
                        .setItems(items, (dialog, which) -> StudentLessonDetailActivity.start(activity,
                                courseplanBrief.id, student.studentId, lessons.get(which)))
                        .show();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideFragLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    static class StudentAdapter extends BaseQuickAdapter<StudentCourseStats, BaseViewHolder> {
        StudentAdapter(int layoutResId, List<StudentCourseStats> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentCourseStats item) {
            helper.setText(R.id.item_student_name_tv, item.studentName);
            // Lessons participated in over all lessons, e.g. "7/10".
            helper.setText(R.id.item_lesson_count_tv, item.participateLessonCount + "/" + item.lessonCount);
            // The rate is multiplied by 100 and rounded to whole percent, e.g. 0.456 shows as
            // "46%".
            helper.setText(R.id.item_completion_rate_tv, String.format(Locale.getDefault(), "%.0f%%", item.completionLessonModuleRate * 100));
        }
    }
}
