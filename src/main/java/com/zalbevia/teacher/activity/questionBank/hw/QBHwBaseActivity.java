/*
 * Base activity for homework screens that take their Homework from the shared HomeworkManager
 * instead of from intent extras. GetHomeworkIntent stores the homework in that manager before
 * building the intent, and onCreate reads it back. When none is found, subclasses calling
 * checkGotoTabFlag are sent to TabActivity.
 */
package com.zalbevia.teacher.activity.questionBank.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Homework;

public class QBHwBaseActivity extends BaseActivity {

    public static Intent GetHomeworkIntent(Context context, Class activityClass, Homework homework) {
        Intent intent = new Intent(context, activityClass);
        // The homework is stored in the manager, not in the intent, so the started activity finds
        // it in onCreate.
        HomeworkManager.GetInstance(context).setHomework(homework);
        return intent;
    }

    protected HomeworkManager homeworkManager;
    protected MediaManager mediaManager;
    protected AnimManager animManager;

    protected Homework homework;
    protected boolean gotoTagFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeworkManager = HomeworkManager.GetInstance(this);
        mediaManager = MediaManager.GetInstance(getApplicationContext());

        homework = homeworkManager.getHomework();
        // No stored homework marks the screen as unusable; nothing is redirected until
        // checkGotoTabFlag is called.
        if (homework == null) {
            gotoTagFlag = true;
        }
    }

    /**
     * Opens TabActivity and finishes this screen when the flag is set; true tells the caller to
     * stop its own setup.
     */
    protected boolean checkGotoTabFlag() {
        if (gotoTagFlag) {
            TabActivity.Start(QBHwBaseActivity.this);
            this.finish();
        }
        return gotoTagFlag;
    }
}
