/*
 * Checks on start whether the privacy agreement is stored in the "com_tiantian_student_perpetual"
 * preferences. If it is, the screen moves on at once. Otherwise it shows the privacy dialog: the
 * first button closes the screen, and the second stores the agreement, starts the third-party SDKs
 * and moves on. Either way, jump hands off through UserUtil.scheduleJumpLogin and finishes this
 * screen.
 */
package com.zalbevia.student.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ThirdSDKUtil;
import com.zalbevia.util.UserUtil;

/**
 * The app's entry after the splash (and from push and player notifications). On a first run the
 * user must agree to the privacy terms, which starts the third-party SDKs; then it hands on to the
 * role choice, the login or the home, as UserUtil.scheduleJumpLogin decides.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The stored flag defaults to false, so a fresh install always shows the dialog.
        if (DataUtils.GetPreference(this, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", false)) {
            // StudentApp already started the SDKs for an earlier agreement.
            StudentApp.hasInitThirdSDK = true;
            jump();
        } else {
            DialogUtils.showPrivacyDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the agreement the app does not open.
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The agreement is stored first, so later starts take the direct branch, and
                    // hasInitThirdSDK is set only after initThirdSDK has returned.
                    DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", true);
                    ThirdSDKUtil.initThirdSDK(getApplication());
                    StudentApp.hasInitThirdSDK = true;
                    jump();
                }
            });
        }
    }

    private void jump() {
        UserUtil.scheduleJumpLogin(this);
        // Finishing after scheduling the next screen keeps back from returning here.
        finish();
    }

    @Override
    protected Dialog handlePushNotification(BasePushResponse response) {
        // The next screen shows a waiting push.
        return null;
    }
}
