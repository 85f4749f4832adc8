/*
 * Shows the current student's teacher using the student info the student manager already holds:
 * portrait, a sex icon, the name joined to the alias with a dot, and the organization name. It
 * makes no network request of its own.
 */
package com.zalbevia.student.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.StudentInfoResponse;

public class TeacherInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherinfo);

        addBackBtn();
        setTitle("我的老师");

        StudentInfoResponse student = studentManager.getStudentInfoResponse();

        ImageView imgTeacherPortrait = (ImageView) findViewById(R.id.teacherinfo_portrait);
        ImageLoader.getInstance().displayImage(student.teacher.portraitUrl, imgTeacherPortrait);

        ImageView imgTeacherSex = (ImageView) findViewById(R.id.teacherinfo_sex);
        // A sex value of 0 shows the male icon; every other value shows the female icon.
        if (student.teacher.sex.compareTo(Byte.valueOf((byte) 0)) == 0) {
            imgTeacherSex.setImageResource(R.drawable.sex_male);
        } else {
            imgTeacherSex.setImageResource(R.drawable.sex_female);
        }
        // A missing name or alias becomes empty, so a teacher with no alias shows as the name
        // followed by a dot.
        String teacherName = "";
        String teacherTitle = "";
        if (student.teacher.name != null) {
            teacherName = student.teacher.name;
        }
        if (student.teacher.alias != null) {
            teacherTitle = student.teacher.alias;
        }
        TextView tvTeacherName = (TextView) findViewById(R.id.teacherinfo_name);
        tvTeacherName.setText(teacherName + "." + teacherTitle);

        TextView tvTeacherOrg = (TextView) findViewById(R.id.teacherinfo_org);
        tvTeacherOrg.setText(student.organization.name);

    }

}
