/*
 * Lists the students of a class whose id arrives as an intent extra, loading the class from the
 * server on create and again whenever an UpdateClassStudent event arrives, while a
 * DeleteClassEvent closes the screen. getClazzData sets the title from the class info and fills
 * the adapter, or shows an empty-class hint with a retry tap. On failure, a no-network hint is
 * shown only while no students are loaded. Tapping a row opens that student's medal page, and the
 * right header button opens class management for the same id.
 */
package com.zalbevia.teacher.activity.clazz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.StudentMedalActivity;
import com.zalbevia.teacher.adapter.clazz.ClassStudentListAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.vo.ClassStudent;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ClassInfoActivity extends BaseActivity {

    private List<ClassStudent> studentList;
    private ListView studentListView;
    private ClassStudentListAdapter classStudentListAdapter;

    /**
     * Read once in initData; 0 when the extra is missing.
     */
    private int clazzId;

    private Clazz clazz;
    public static final String CLAZZ_ID = "CLAZZ_ID";

    /**
     * Refetches the whole class rather than patching the list, so the adapter always mirrors the
     * server.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassStudent event) {
        getClazzData();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.DeleteClassEvent event) {
        finish();
    }

    public static void Start(Activity activity, int clazzId) {
        Intent intent = new Intent(activity, ClassInfoActivity.class);
        intent.putExtra(CLAZZ_ID, clazzId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_classinfo);
        // initData must run first because initView's listeners and getClazzData both use clazzId.
        initData();
        initView();
        getClazzData();
    }


    private void initView() {
        addBackBtn();
        TextView managerBtn = getRightTextView();
        managerBtn.setText(Utils.getApp().getString(R.string.te_string_id303));
        managerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassManageActivity.Start(ClassInfoActivity.this, clazzId);
            }
        });
        studentListView = (ListView) findViewById(R.id.classinfo_student_list);
        List<ClassStudent> list = new ArrayList<>();
        // Starts with an empty list; getClazzData replaces its contents on each successful load.
        classStudentListAdapter = new ClassStudentListAdapter(this, 0, list);
        studentListView.setAdapter(classStudentListAdapter);
        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so taps on headers are ignored and the
                // header count is subtracted to get the adapter index (with one header, position 3
                // maps to item 2); any exception, such as a student without data, is swallowed and
                // the tap does nothing.
                if (position >= studentListView.getHeaderViewsCount()) {
                    try {
                        StudentMedalActivity.Start(ClassInfoActivity.this
                                , classStudentListAdapter.getItem(position - studentListView.getHeaderViewsCount()).student.profileWebUrl);
                    } catch (Exception ignored) {
                    }

                }
            }
        });

    }

    private void initData() {
        clazzId = getIntent().getIntExtra(CLAZZ_ID, 0);
    }

    private void getClazzData() {
        // Clears any earlier empty or no-network hint, so a retry tap removes it before reloading.
        hideHintView();
        showLoading(null);
        networkManager.getClassInfo(clazzId, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse response) {
                hideLoading();
                // A null response only hides the loading view and leaves the list as it was.
                if (response != null) {
                    clazz = response.clazz;
                    setTitle(clazz.info);
                    classStudentListAdapter.clear();
                    // studentList is replaced on each success; onFailure checks it to decide
                    // whether a hint is needed.
                    studentList = new ArrayList<ClassStudent>();
                    if (clazz.classStudents != null && clazz.classStudents.size() > 0) {
                        ClassStudent cs;
                        // The for-update clause adds each student after the body has stamped it
                        // with this screen's clazzId.
                        for (Iterator iterator = clazz.classStudents.iterator(); iterator.hasNext(); studentList.add(cs)) {
                            cs = (ClassStudent) iterator.next();
                            cs.student.clazzId = clazzId;
                        }
                        classStudentListAdapter.clear();
                        classStudentListAdapter.addAll(studentList);
                    } else {
                        showHintView(R.drawable.bg_nonestudent, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getClazzData();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
                // Shows the hint only when studentList holds no students, so a failed refresh
                // keeps an already-loaded list on screen.
                if (DataUtils.isListEmpty(studentList)) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getClazzData();
                        }
                    });
                }
            }
        });
    }


}
