/*
 * Lets the teacher pick students from a list passed in as JSON and publish a class homework to
 * them. Tapping a row flips that student's isSelected flag. The right header button collects the
 * selected ids and sends them with classHwId, and closes the screen on success. initData must run
 * before initView because both the adapter and the button use the decoded list.
 */
package com.zalbevia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.studenthw.StudentListAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentListActivity extends BaseActivity{

    private static final String INTENT_STUDENT_LIST = "INTENT_STUDENT_LIST";
    private static final String INTENT_CLASSHWID  = "INTENT_CLASSHWID";

    ListView studentHwListView;
    private StudentListAdapter studentListAdapter;
    private List<Student> studentList;
    private Integer classHwId;

    /**
     * The student list travels as a JSON string and classHwId as an int extra.
     */
    public static void Start(Activity activity,int classHwId,List<Student> students){
        Intent intent = new Intent(activity,StudentListActivity.class);
        intent.putExtra(INTENT_STUDENT_LIST, DataUtils.Obj2JsonStr(students));
        intent.putExtra(INTENT_CLASSHWID,classHwId);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_studentlist);
        initData();
        initView();
    }

    private void initData() {
        // Defaults to 0 when the extra is missing.
        classHwId = getIntent().getIntExtra(INTENT_CLASSHWID,0);
        studentList = DataUtils.Str2ObjList(getIntent().getStringExtra(INTENT_STUDENT_LIST),Student.class);

        // With no students, a hint view replaces the content; tapping it posts HwUpdateEvent for
        // any listeners, then closes this screen.
        if(studentList == null || studentList.size()==0){
            showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());
                    StudentListActivity.this.finish();
                }
            });
        }

    }

    private void initView(){
        initHeadView();
        initListView();
    }

    private void initHeadView(){
        setTitle(Utils.getApp().getString(R.string.te_string_id185));
        addBackBtn();
        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id186));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gathers the ids of students whose isSelected flag was set by a row tap.
                List<Integer> seletedIds = new ArrayList<Integer>();

                for(Student student :studentList){
                    if(student.isSelected){
                        seletedIds.add(student.id);
                    }
                }

                // Nothing is sent when no student is chosen; a prompt is shown instead.
                if(seletedIds.size()>0){
                    networkManager.publishNewStudentHw(classHwId, seletedIds, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            showText(Utils.getApp().getString(R.string.te_string_id187));
                            StudentListActivity.this.finish();
                        }

                        @Override
                        public void onFailure(BaseException error,Throwable throwable) {
                            // On failure the screen stays open, so the user can retry with the
                            // same selection.
                            networkManager.handleNetworkFailure(error,throwable);
                        }
                    });
                }else{
                    showText(Utils.getApp().getString(R.string.te_string_id188));
                }

            }
        });
    }

    private void initListView(){
        studentHwListView = (ListView) findViewById(R.id.studentlist_listview);
        studentListAdapter = new StudentListAdapter(this,R.layout.te_item_studentlist,studentList);

        studentHwListView.setAdapter(studentListAdapter);
        studentHwListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Flips the flag on the adapter's item and redraws; the header button later reads
                // isSelected from studentList to build the id list.
                Student student = (Student) studentListAdapter.getItem(i);
                student.isSelected = !student.isSelected;
                studentListAdapter.notifyDataSetChanged();
            }
        });
    }



}
