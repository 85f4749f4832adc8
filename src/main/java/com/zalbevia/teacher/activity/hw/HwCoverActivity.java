/*
 * Shows one published class homework. The ClassHomework passed as JSON in the intent is drawn at
 * once, then replaced by the server copy from getClassHomeworkInfo and drawn again. updateView is
 * the only place that copies classHomework into the header texts and into studentHwList, which the
 * adapter reads. Every path that changes classHomework (the reload and the collect toggle) calls
 * updateView afterwards. Student rows hand the homework to HomeworkManager before opening the
 * student's page, and the new-students button compares the class roster with the rows already
 * listed.
 */
package com.zalbevia.teacher.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.StudentListActivity;
import com.zalbevia.teacher.adapter.classhw.HwCoverListAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassHwInfoResponse;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHomework;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Cover of a homework published to a class: its title, deadline and progress (finished, judged,
 * unfinished) and one row per student with the student's status (HwCoverListAdapter, whose
 * unfinished rows can be reminded). A tap on a row opens that student's homework. The header
 * collects or un-collects the homework, and students who joined the class after it was published
 * can be given it too. The page reloads on every HwUpdateEvent.
 */
public class HwCoverActivity extends BaseActivity {

    /**
     * Extra key for the ClassHomework, carried as a JSON string made by DataUtils.Obj2JsonStr and
     * read back in onCreate.
     */
    private static final String INTENT_CLASS_HW = "INTENT_CLASS_HW";

    private ClassHomework classHomework;
    /**
     * The adapter holds this same list instance, so updateView clears and refills it in place
     * instead of replacing it.
     */
    private final List<StudentHomework> studentHwList = new ArrayList<>();
    private HwCoverListAdapter adapter;
    private TextView infoTextView;
    private TextView progressTextView;
    private TextView collectTextView;

    /**
     * The homework travels as JSON; if onCreate cannot parse it back, the screen closes at once.
     */
    public static void Start(BaseActivity activity, ClassHomework classHomework) {
        Intent intent = new Intent(activity, HwCoverActivity.class);
        intent.putExtra(INTENT_CLASS_HW, DataUtils.Obj2JsonStr(classHomework));
        activity.startActivity(intent);
    }

    /**
     * Any HwUpdateEvent reloads without the loading view, so status changes made on other screens
     * show up here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        refresh(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_hwcover);
        classHomework = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_CLASS_HW), ClassHomework.class);
        // A failed parse closes the screen before any view is set up, so later code never has to
        // check classHomework for null.
        if (classHomework == null) {
            finish();
            return;
        }
        setTitle(classHomework.getTitleByHwType());
        addBackBtn();

        infoTextView = findViewById(R.id.hwcover_info_tv);
        progressTextView = findViewById(R.id.hwcover_progress_tv);
        collectTextView = getRightTextView();
        collectTextView.setVisibility(View.VISIBLE);
        // The tap always asks for the opposite of the current isCollect; the flag itself changes
        // only after the server accepts, in collect's onSuccess.
        collectTextView.setOnClickListener(v -> collect(!classHomework.isCollect));
        findViewById(R.id.hwcover_new_student_tv).setOnClickListener(v -> publishToNewStudents());

        ListView listView = findViewById(R.id.hwcover_student_lv);
        adapter = new HwCoverListAdapter(this, R.layout.te_item_hwcoverlist, studentHwList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions include any list header views, so they are shifted to index studentHwList.
            // For example, with one header, position 3 is row 2. Taps on headers or beyond the
            // list are ignored.
            int index = position - listView.getHeaderViewsCount();
            if (index < 0 || index >= studentHwList.size()) return;
            StudentHomework studentHomework = studentHwList.get(index);
            // status 1: not handed in yet, status 4: given up
            if (studentHomework.status == StudentHomework.STATUS_PUBLISHED || studentHomework.status == StudentHomework.STATUS_ABANDON) return;
            // The homework is stored in the HomeworkManager singleton before the student page
            // opens.
            HomeworkManager.GetInstance(mActivity).setHomework(classHomework.homework);
            StudentHomework.gotoStudentHwPage(mActivity, studentHomework);
        });
        // The intent's copy is drawn first, so the page is filled while the server copy loads.
        updateView();
        refresh(true);
    }

    /**
     * Fetches the homework by id and shows the loading view only when asked, which happens on the
     * first load. On success the server copy replaces classHomework; if the response has none, the
     * current copy is simply redrawn.
     */
    private void refresh(boolean showLoading) {
        if (showLoading) showLoading(null);
        networkManager.getClassHomeworkInfo(classHomework.id, new RequestListener<ClassHwInfoResponse>() {
            @Override
            public void onSuccess(ClassHwInfoResponse response) {
                hideLoading();
                if (response.classHomework != null) {
                    classHomework = response.classHomework;
                }
                updateView();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                // On failure classHomework and the views stay as they were.
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * Rebuilds every view from classHomework. The title comes first, with a deadline line only
     * when deadlineTime is set. The three counts fill te_hw_cover_progress in the order finished,
     * judged, unfinished. The collect button names the action a tap would perform. A null
     * studentHwList leaves the list empty.
     */
    private void updateView() {
        StringBuilder info = new StringBuilder();
        info.append(classHomework.title == null ? "" : classHomework.title);
        if (classHomework.deadlineTime != null) {
            info.append("\n").append(Utils.getApp().getString(R.string.te_hw_deadline)).append(" ")
                    .append(CommonUtils.GetChineseDateString(classHomework.deadlineTime));
        }
        infoTextView.setText(info.toString());
        progressTextView.setText(String.format(Locale.getDefault(), Utils.getApp().getString(R.string.te_hw_cover_progress),
                classHomework.finishedCount, classHomework.judgedCount, classHomework.unfinishedCount));
        collectTextView.setText(Utils.getApp().getString(classHomework.isCollect ? R.string.te_hw_uncollect : R.string.te_hw_collect));
        studentHwList.clear();
        if (classHomework.studentHwList != null) {
            studentHwList.addAll(classHomework.studentHwList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the wanted state. On success it is written into the local copy and redrawn without a
     * reload, and the toast matches the new state.
     */
    private void collect(boolean isCollect) {
        showLoading("", STYLE_TRANSPARENT);
        networkManager.collectHw(classHomework.id, isCollect, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                classHomework.isCollect = isCollect;
                updateView();
                showText(Utils.getApp().getString(isCollect ? R.string.te_hw_collect_success : R.string.te_hw_uncollect_success));
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * The class's students who have no copy of this homework yet go to StudentListActivity,
     * where they can be given it.
     */
    private void publishToNewStudents() {
        showLoading("", STYLE_TRANSPARENT);
        networkManager.getClassInfo(classHomework.classId, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse response) {
                hideLoading();
                // Ids of the students who already have a row; rows without a student object are
                // skipped. A roster member whose id is not in this set counts as new. For example,
                // roster ids {1, 2, 3} with rows for 1 and 3 give [2]. The rows used are those
                // last drawn.
                Set<Integer> assigned = new HashSet<>();
                for (StudentHomework studentHomework : studentHwList) {
                    if (studentHomework.student != null) assigned.add(studentHomework.student.id);
                }
                List<Student> newStudents = new ArrayList<>();
                // A missing class or roster yields no new students and shows the same toast as a
                // class where everyone already has the homework.
                if (response.clazz != null && response.clazz.students != null) {
                    for (Student student : response.clazz.students) {
                        if (!assigned.contains(student.id)) newStudents.add(student);
                    }
                }
                if (newStudents.isEmpty()) {
                    showText(Utils.getApp().getString(R.string.te_hw_no_new_student));
                } else {
                    StudentListActivity.Start(mActivity, classHomework.id, newStudents);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }
}
