/*
 * Lets the student pick one teacher and send a homework to them. onCreate reads the homework id
 * from the intent and wires a single-choice list to the teachers list, which the adapter also
 * reads; loadTeachers fills that list. send looks for the checked teacher, posts the homework id
 * with the teacher's id, and closes the screen only when the post succeeds.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.TeacherListAdapter;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.TeacherListResponse;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a finished homework to one of the student's teachers: the teachers are listed, one is
 * checked, and "send" posts the homework to them.
 */
public class TeacherListActivity extends BaseActivity {
    public static final String INTENT_STUDENT_HW_ID = "INTENT_STUDENT_HW_ID";

    /**
     * Shared with the adapter, which holds this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    private final List<Teacher> teachers = new ArrayList<>();
    private TeacherListAdapter adapter;
    private long studentHwId;

    public static void Start(Context context, StudentHomework studentHomework) {
        Intent intent = new Intent(context, TeacherListActivity.class);
        intent.putExtra(INTENT_STUDENT_HW_ID, studentHomework.id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);
        // Is 0 when the extra is absent.
        studentHwId = getIntent().getLongExtra(INTENT_STUDENT_HW_ID, 0);

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.teacher_list_title));
        TextView sendTv = getRightTextView();
        sendTv.setText(Utils.getApp().getString(R.string.teacher_list_send));
        sendTv.setOnClickListener(v -> send());

        ListView listView = findViewById(R.id.teacherlist_listview);
        adapter = new TeacherListAdapter(this, R.layout.item_teacherinfo, teachers);
        listView.setAdapter(adapter);
        // Single choice: checking a teacher unchecks the others.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < teachers.size(); i++) {
                // Tapping position 2 of 4 sets only teacher 2 to checked and the other three to
                // unchecked.
                teachers.get(i).isChecked = i == position;
            }
            adapter.notifyDataSetChanged();
        });

        loadTeachers();
    }

    private void loadTeachers() {
        showLoading(null);
        networkManager.getTeacherList(new RequestListener<TeacherListResponse>() {
            @Override
            public void onSuccess(TeacherListResponse response) {
                hideLoading();
                // Cleared before adding, so a retry never duplicates teachers.
                teachers.clear();
                if (response.teachers != null) {
                    teachers.addAll(response.teachers);
                }
                adapter.notifyDataSetChanged();
                // An empty result shows the hint without a retry action.
                if (teachers.isEmpty()) {
                    showHintView(R.drawable.bg_nonenet, Utils.getApp().getString(R.string.teacher_list_empty), null);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                // The retry action hides the hint and repeats the whole load.
                showHintView(R.drawable.bg_nonenet, Utils.getApp().getString(R.string.load_failed_retry), v -> {
                    hideHintView();
                    loadTeachers();
                });
            }
        });
    }

    private void send() {
        Teacher checked = null;
        // Takes the first checked teacher; the click handler keeps at most one checked.
        for (Teacher teacher : teachers) {
            if (teacher.isChecked) {
                checked = teacher;
                break;
            }
        }
        if (checked == null) {
            showText(Utils.getApp().getString(R.string.teacher_list_choose));
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.postHwToTeacher(studentHwId, checked.id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                showText(Utils.getApp().getString(R.string.teacher_list_sent));
                // The screen closes only on success. On failure it stays open, so the same choice
                // can be sent again.
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }
}
