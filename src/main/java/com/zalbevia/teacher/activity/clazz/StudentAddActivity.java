/*
 * Collects a student's details to add a new student or edit an existing one; the launch mode and
 * the source screen, either class management or student management, decide which fields show and
 * which request is sent. The Start overloads put mode, source and either a class id, an org id, or
 * the student as JSON into the intent. initData turns the intent into the plain fields, and
 * initView fills the views from those fields. Input listeners and picker dialogs then keep the
 * same fields current until the button calls addStudent or updateStudent. On success each request
 * posts an event, shows a message and finishes.
 */
package com.zalbevia.teacher.activity.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.event.publish.SelectClazzDialog;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentClass;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.view.StudentInfoInputView;
import com.zalbevia.teacher.view.StudentInfoOptionView;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class StudentAddActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The FROM_ values record which screen opened the page and the MODE_ values choose add or
     * edit; both travel through the intent as bytes and are read back in initData.
     */
    public static byte FROM_CLASS_MANAGE=1;
    public static byte FROM_STUDENT_MANAGE=2;
    public static byte MODE_ADD =1;
    public static byte MODE_EDIT =2;
    private byte mode;
    private byte from;
    /**
     * Taken as 100 × 365 days in milliseconds, ignoring leap days; it bounds both date pickers,
     * one reaching back from now and the other forward.
     */
    private static final long YEAR_100 = 3153600000000L;

    private static final long DAY_1 = 86400000L;

    private StudentInfoInputView studentMobileSiiv;
    private StudentInfoInputView studentNameSiiv;
    private StudentInfoInputView studentAliasSiiv;
    private StudentInfoOptionView studentSexSiov;
    private StudentInfoOptionView studentBirthdaySiov;
    private StudentInfoOptionView studentDueDateSiov;
    private StudentInfoOptionView studentClassInfoSiov;
    private TERoundTextView addStudentRtv;

    public int clazzId;
    /**
     * Held one millisecond before the stored drop time so the picker shows the intended day;
     * requests rebuild the stored value from it with getStartOfDay plus DAY_1.
     */
    private Long scheduledDropTime;
    public String mobileOrAccount;
    public String name;
    public Byte sex;
    public String alias;
    public Long birthday;
    /**
     * The index in this list is the sex value: option 0 maps to sex 0 and option 1 to sex 1, and
     * updateSexView reads it back with sex as the index.
     */
    private List<String> sexOptionList=new ArrayList<>(Arrays.asList(Utils.getApp().getString(R.string.te_string_id86), Utils.getApp().getString(R.string.te_string_id87)));
    private int orgId;

    private EditText remarkEt;
    private String remark;
    public static String INTENT_CLASS_ID="INTENT_CLAZZ_ID";
    public static String INTENT_ORG_ID="INTENT_ORG_ID";

    public static String INTENT_STUDENT="INTENT_STUDENT";
    public static String INTENT_MODE="INTENT_MODE";

    public static String INTENT_FROM="INTENT_FROM";
    private List<Clazz> clazzes;
    public int studentId;

    /**
     * Opens the page from class management, always in add mode; only the class id is sent, so
     * orgId stays 0 and the class picker is hidden.
     */
    public static void Start(Context context, int clazzId){
        Intent intent=new Intent(context, StudentAddActivity.class);
        intent.putExtra(INTENT_CLASS_ID,clazzId);
        intent.putExtra(INTENT_MODE,MODE_ADD);
        intent.putExtra(INTENT_FROM,FROM_CLASS_MANAGE);
        context.startActivity(intent);
    }

    public static void Start(Context context, int orgId,byte mode){
        Start(context,orgId,mode,null);
    }

    /**
     * Opens the page from student management with an org id; the student goes into the intent as
     * JSON only in edit mode, and initData parses it back only in that mode.
     */
    public static void Start(Context context, int orgId,byte mode,Student student){
        Intent intent=new Intent(context, StudentAddActivity.class);
        intent.putExtra(INTENT_ORG_ID,orgId);
        intent.putExtra(INTENT_MODE,mode);
        intent.putExtra(INTENT_FROM,FROM_STUDENT_MANAGE);
        if(mode==MODE_EDIT){
            intent.putExtra(INTENT_STUDENT,DataUtils.Obj2JsonStr(student));
        }


        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView copies the fields that initData sets
        // into the views.
        setContentView(R.layout.te_activity_studentadd);
        initData();
        initView();
    }

    private void initData(){
        clazzes=new ArrayList<>();

        Intent intent=getIntent();
        orgId=intent.getIntExtra(INTENT_ORG_ID,0);
        // A missing mode or source falls back to add mode from class management, and a missing org
        // id becomes 0.
        mode=intent.getByteExtra(INTENT_MODE,MODE_ADD);
        from=intent.getByteExtra(INTENT_FROM,FROM_CLASS_MANAGE);

        if(mode==MODE_EDIT){
            Student student=DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_STUDENT),Student.class);
            // The first entry of the account list fills the mobile/account field, which initView
            // then shows read-only in edit mode.
            mobileOrAccount=student.accountList.get(0).account;
            sex=student.sex;
            alias=student.alias;
            birthday = student.birthday;
            // The name comes from the organisation record's student name when present, otherwise
            // from the student's own name, otherwise an empty string.
            name= Optional.of(student).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(()->Optional.of(student).map(its->its.name).orElse(""));
            studentId=student.id;

            remark=student.orgPublicSchoolName;

            if(student.orgScheduledDropTime!=null){
                // Worked example: a stored drop time at midnight starting day D+1 becomes
                // 23:59:59.999 on day D, so the picker shows D. On save, start of D plus DAY_1
                // gives that same midnight again, so an unchanged value survives a round trip.
                scheduledDropTime= student.orgScheduledDropTime-1L;
            }

            List<StudentClass> classStudents = student.classStudents;
            // Current class memberships become Clazz objects holding only id and name; they seed
            // the class picker's preselection and the class ids sent by updateStudent.
            if(DataUtils.isListNotEmpty(classStudents)){
                for (int i = 0; i <classStudents.size() ; i++) {
                    Clazz clazz=new Clazz();
                    StudentClass sc = classStudents.get(i);
                    clazz.id=sc.classId;
                    clazz.info=sc.className;
                    clazzes.add(clazz);
                }
            }

        }else{
            if(from==FROM_CLASS_MANAGE){
                clazzId=intent.getIntExtra(INTENT_CLASS_ID,0);
            }
            // A new student starts with sex 0, so the sex field shows the first option before the
            // user picks one.
            sex=0;
        }
    }

    private void initView(){
        addBackBtn();
        studentMobileSiiv = (StudentInfoInputView) findViewById(R.id.student_mobile_siiv);
        studentNameSiiv = (StudentInfoInputView) findViewById(R.id.student_name_siiv);
        studentAliasSiiv = (StudentInfoInputView) findViewById(R.id.student_alias_siiv);
        studentSexSiov = (StudentInfoOptionView) findViewById(R.id.student_sex_siov);
        studentBirthdaySiov = (StudentInfoOptionView) findViewById(R.id.student_birthday_siov);
        studentDueDateSiov = (StudentInfoOptionView) findViewById(R.id.student_due_date_siov);
        studentClassInfoSiov = (StudentInfoOptionView) findViewById(R.id.student_class_info_siov);
        remarkEt = (EditText) findViewById(R.id.remark_et);
        addStudentRtv = (TERoundTextView) findViewById(R.id.add_student_rtv);

        studentMobileSiiv.setViewStyle(Utils.getApp().getString(R.string.te_phone_number),Utils.getApp().getString(R.string.te_please_input),true);
        // Restricts the mobile field to a numeric keyboard.
        studentMobileSiiv.getInfoValueEt().setInputType(InputType.TYPE_CLASS_NUMBER);
        studentNameSiiv.setViewStyle(Utils.getApp().getString(R.string.te_string_id83),Utils.getApp().getString(R.string.te_please_input),false);
        studentAliasSiiv.setViewStyle(Utils.getApp().getString(R.string.te_string_id84),Utils.getApp().getString(R.string.te_please_input),false);
        studentSexSiov.setViewStyle(Utils.getApp().getString(R.string.te_string_id85),Utils.getApp().getString(R.string.te_please_select),false);
        studentBirthdaySiov.setViewStyle(Utils.getApp().getString(R.string.te_string_id90),Utils.getApp().getString(R.string.te_please_select),false);
        studentDueDateSiov.setViewStyle(Utils.getApp().getString(R.string.te_expire_time),Utils.getApp().getString(R.string.te_please_select),false);

        studentSexSiov.setOnClickListener(this);
        studentBirthdaySiov.setOnClickListener(this);
        studentDueDateSiov.setOnClickListener(this);
        addStudentRtv.setOnClickListener(this);

        // Each keystroke writes the trimmed text into the field that the requests read, so no
        // final read of the views is needed when the button is pressed.
        studentMobileSiiv.setInputListener(new StudentInfoInputView.InputListener() {
            @Override
            public void onComplete(String value) {

            }

            @Override
            public void onInput(String value) {
                mobileOrAccount=value.trim();
            }
        });

        studentNameSiiv.setInputListener(new StudentInfoInputView.InputListener() {
            @Override
            public void onComplete(String value) {

            }

            @Override
            public void onInput(String value) {
                name=value.trim();
            }
        });

        studentAliasSiiv.setInputListener(new StudentInfoInputView.InputListener() {
            @Override
            public void onComplete(String value) {

            }

            @Override
            public void onInput(String value) {
                alias=value.trim();
            }
        });

        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                remark=s.toString().trim();
            }
        });

        // Students added from class management go into clazzId, so the class picker is hidden and
        // never gets a click listener.
        if(from==FROM_CLASS_MANAGE){
            //班级管理添加
            studentClassInfoSiov.setVisibility(View.GONE);
        }else{
            studentClassInfoSiov.setVisibility(View.VISIBLE);
            studentClassInfoSiov.setViewStyle(Utils.getApp().getString(R.string.te_belong_to_class),Utils.getApp().getString(R.string.te_please_select),false);
            studentClassInfoSiov.setOnClickListener(this);
        }

        if(mode==MODE_ADD){
            setTitle(Utils.getApp().getString(R.string.te_string_id320));
            addStudentRtv.setText(Utils.getApp().getString(R.string.te_add));
        }else{
            setTitle(Utils.getApp().getString(R.string.te_edit_student_info));
            addStudentRtv.setText(Utils.getApp().getString(R.string.te_string_id192));
            // In edit mode the account is shown but cannot be changed; updateStudent sends no
            // account at all.
            studentMobileSiiv.getInfoValueEt().setEnabled(false);
            studentMobileSiiv.setValue(mobileOrAccount);
            studentNameSiiv.setValue(name);
            studentAliasSiiv.setValue(alias);
            remarkEt.setText(remark);
            // Birthday and expiry are shown only when set, because the date formatter would get a
            // null otherwise.
            if(birthday!=null){
                updateBirthView();
            }

            if(scheduledDropTime!=null){
                updateExpireView();
            }
            updateStudentClazzInfoView();
        }

        // Runs in both modes: the add path always has sex 0, and the edit path has whatever the
        // student record held.
        if(sex!=null){
            updateSexView();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.student_sex_siov) {
            // The chosen option index maps to sex: index 0 gives 0 and any other index gives 1.
            DialogUtils.showStringPickerDialog(mActivity, sexOptionList, (options1, option2, options3, v1) -> {
                if(options1==0){
                    sex=0;
                }else{
                    sex=1;
                }
                updateSexView();
            });
        } else if (id == R.id.student_birthday_siov) {
            // Birthdays are limited to the last 100 years up to now, while the expiry picker below
            // allows now up to 100 years ahead.
            DialogUtils.showDatePickerDialog(mActivity, System.currentTimeMillis()- YEAR_100, System.currentTimeMillis(), (date, v1) -> {
                birthday= date.getTime();
                updateBirthView();
            });
        } else if (id == R.id.student_due_date_siov) {
            DialogUtils.showDatePickerDialog(mActivity, System.currentTimeMillis(), System.currentTimeMillis()+ YEAR_100, (date, v1) -> {
                scheduledDropTime = date.getTime();
                updateExpireView();
            });
        } else if (id == R.id.student_class_info_siov) {
            // The ids of the current classes go to the dialog as its preselection, and the
            // callback replaces the whole clazzes list with the new choice.
            List<Integer> selectedClassList = new ArrayList<>();
            for (int i = 0; i < clazzes.size(); i++) {
                selectedClassList.add(clazzes.get(i).id);
            }
            SelectClazzDialog.Start(mActivity, orgId,selectedClassList,(byte) 2,(selectedClassIdList,selectedClazzList) -> {
                clazzes=selectedClazzList;
                updateStudentClazzInfoView();
            });
        } else if (id == R.id.add_student_rtv) {
            // The same button adds in add mode and saves changes in edit mode.
            if(mode==MODE_ADD){
                addStudent();
            }else{
                updateStudent();
            }
        }
    }

    private void updateStudentClazzInfoView(){
        StringBuilder stringBuilder=new StringBuilder();
        // Joins class names with commas and no trailing comma, e.g. names A and B give "A,B"; an
        // empty list gives an empty string.
        for (int i = 0; i <clazzes.size() ; i++) {
            if(i<clazzes.size()-1){
                stringBuilder.append(clazzes.get(i).info+",");
            }else{
                stringBuilder.append(clazzes.get(i).info);
            }
        }
        studentClassInfoSiov.setValue(stringBuilder.toString());
    }

    private void updateExpireView(){
        studentDueDateSiov.setValue(CommonUtils.GetDateString(scheduledDropTime));
    }

    private void updateBirthView(){
        studentBirthdaySiov.setValue(CommonUtils.GetDateString(birthday));
    }

    private void updateSexView(){
        studentSexSiov.setValue(sexOptionList.get(sex));
    }

    private void updateStudent(){
        List<Integer> cIdList=new ArrayList<>();
        for (int i = 0; i < clazzes.size(); i++) {
            cIdList.add(clazzes.get(i).id);
        }
        // Normalises the chosen day to the start of the following day, e.g. any time on day D
        // becomes midnight at the start of D+1; a null expiry is sent as null.
        Long dropTime=scheduledDropTime;
        if(dropTime!=null){
            dropTime= CommonUtils.getStartOfDay(new Date(dropTime)).getTime()+DAY_1;
        }
        // Every branch that sends a request shows the loading overlay first, and both callbacks
        // hide it.
        showLoading(null, STYLE_TRANSPARENT);
        // Sends the org, student id, edited fields, class ids and remark; the account field is not
        // part of this request.
        networkManager.updateOrgStudent(orgId, studentId, name, alias, sex, birthday, dropTime, cIdList, remark, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse r) {
                EventManager.GetInstance().post(new EventConsts.StudentAddEditEvent());
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id298));
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    private void addStudent(){
        // Only adding needs an account; without one the request is not sent and a message is shown
        // instead.
        if(StringUtils.isEmpty(mobileOrAccount)){
            showText(Utils.getApp().getString(R.string.te_string_id59));
            return;
        }

        // One listener serves both add requests. The event it posts depends on the source: a
        // class-scoped refresh carrying clazzId, or the general student add/edit event.
        RequestListener addStudentRequestListener = new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse r) {
                if(from==FROM_CLASS_MANAGE){
                    EventManager.GetInstance().post(new EventConsts.UpdateClassStudent(clazzId));
                }else{
                    EventManager.GetInstance().post(new EventConsts.StudentAddEditEvent());
                }
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id322));
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        };

        Long dropTime=scheduledDropTime;
        if(dropTime!=null){
            dropTime= CommonUtils.getStartOfDay(new Date(dropTime)).getTime()+DAY_1;
        }

        // Adding from class management targets only clazzId and sends no class list; adding from
        // student management sends the org id and the ids of all picked classes.
        if(from==FROM_CLASS_MANAGE){
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.addClassStudent(clazzId, mobileOrAccount, name, alias, sex, birthday, dropTime, remark,addStudentRequestListener);
        }else{
            List<Integer> cIdList=new ArrayList<>();
            for (int i = 0; i < clazzes.size(); i++) {
                cIdList.add(clazzes.get(i).id);
            }
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.addOrgStudent(orgId,mobileOrAccount, name, alias, sex, birthday, dropTime, cIdList, remark, addStudentRequestListener);
        }

    }
}
