/*
 * Shows the role choice and routes to the chosen side's login: selectRole stores the role with
 * UserUtil, then opens LoginPasswordActivity for students or LoginSmsCodeActivity otherwise. The
 * static starters differ only in how they treat the back stack. Start and StartWithBack add the
 * screen on top, while QuitFromStudent and QuitFromTeacher first clear one side's token and then
 * restart the screen in a fresh task.
 */
package com.zalbevia.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.account.LoginPasswordActivity;
import com.zalbevia.teacher.activity.account.LoginSmsCodeActivity;
import com.zalbevia.util.UserUtil;

/**
 * The role choice: the user picks student or teacher; the role is stored and that side's login
 * opens. Leaving a role (logout, expired login) clears that side's token and comes back here.
 */
public class SelectRoleActivity extends BaseActivity {

    public static void Start(Context context) {
        Intent intent = new Intent(context, SelectRoleActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the role choice above the current screen, so back returns to it (adding an account).
     */
    public static void StartWithBack(Context context) {
        // No flags are added, so the screens below stay in the back stack.
        Start(context);
    }

    /**
     * Clears the student login and replaces every open screen with the role choice.
     */
    public static void QuitFromStudent(Context context) {
        // The token is cleared before the screen opens, so the role choice does not start while
        // the old login is still stored.
        UserUtil.clearStudentToken();
        startNewTask(context);
    }

    /**
     * Clears the teacher login and replaces every open screen with the role choice.
     */
    public static void QuitFromTeacher(Context context) {
        UserUtil.clearTeacherToken();
        startNewTask(context);
    }

    private static void startNewTask(Context context) {
        Intent intent = new Intent(context, SelectRoleActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task first, so back cannot return to
        // screens of the login that was left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);

        findViewById(R.id.select_role_student_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRole(UserUtil.ROLE_STUDENT);
            }
        });
        findViewById(R.id.select_role_teacher_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRole(UserUtil.ROLE_TEACHER);
            }
        });
    }

    private void selectRole(int role) {
        // The role is stored before the login opens, and this screen is not finished, so back from
        // the login returns here.
        UserUtil.setUserRole(role);
        if (role == UserUtil.ROLE_STUDENT) {
            LoginPasswordActivity.start(this);
        } else {
            LoginSmsCodeActivity.Start(this);
        }
    }
}
