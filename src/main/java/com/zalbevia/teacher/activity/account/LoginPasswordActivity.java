/*
 * Password login screen: it checks that the mobile number and password are filled in, sends them
 * through networkManager.login and routes on the response. A teacher with no organisation gets a
 * temporary token and goes to OrgRegisterActivity; otherwise the token is stored and the teacher
 * goes to PersonalInformationActivity or TabActivity depending on status. The SMS link replaces
 * this screen with the code login, while forgot password opens ChangePwdActivity on top of it.
 */
package com.zalbevia.teacher.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.ChangePwdActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.orgregister.OrgRegisterActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LoginResponse;
import com.zalbevia.teacher.response.vo.Teacher;

import org.apache.commons.lang.StringUtils;

/**
 * 密码登录
 */
public class LoginPasswordActivity extends BaseActivity {
    /**
     * Optional extra holding a mobile number to prefill; when absent the field starts empty.
     */
    public static final String INTENT_MOBILE = "intent_mobile";

    private ImageView login_icon_iv;
    private EditText mobile_et;
    private EditText password_et;
    private TextView login_tv;
    private TextView sms_login_tv;
    private TextView forget_pwd_tv;

    public static void Start(Context context, String mobile) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        intent.putExtra(INTENT_MOBILE, mobile);
        context.startActivity(intent);
    }

    /**
     * Returns to an open password login, closing the screens above it, or opens a new one.
     */
    public static void StartClearTop(Context context) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        // No mobile extra is sent; an instance already on the stack is reused as it is, so what
        // was typed there remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_login_password);
        initView();
    }

    private void initView() {
        login_icon_iv = findViewById(R.id.login_icon_iv);
        mobile_et = findViewById(R.id.mobile_et);
        password_et = findViewById(R.id.password_et);
        login_tv = findViewById(R.id.login_tv);
        sms_login_tv = findViewById(R.id.sms_login_tv);
        forget_pwd_tv = findViewById(R.id.forget_pwd_tv);

        login_icon_iv.setImageDrawable(GlobalSettingManager.getOrgIcon());
        String mobile = getIntent().getStringExtra(INTENT_MOBILE);
        if (mobile != null) {
            mobile_et.setText(mobile);
        }
        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
                login();
            }
        });
        sms_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginSmsCodeActivity.Start(mActivity);
                // Finished so the password and SMS login screens replace each other instead of
                // stacking.
                finish();
            }
        });
        forget_pwd_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not finished, so back from the password change returns to this login.
                ChangePwdActivity.Start(mActivity, ChangePwdActivity.INTENT_FORGET_PASSWORD);
            }
        });
    }

    private void login() {
        String mobile = mobile_et.getText().toString().trim();
        // The password is sent untrimmed; only the mobile number loses surrounding spaces.
        String password = password_et.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            showText(Utils.getApp().getString(R.string.te_string_id56));
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showText(Utils.getApp().getString(R.string.te_string_id61));
            return;
        }
        // The empty loading overlay also blocks repeated taps while the request runs.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.login(mobile, password, new RequestListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                hideLoading();
                // Same landing as the SMS code login: a teacher in no organisation registers one
                // first, with the login kept for this process only until that is done.
                if (response.teacher.organizationTeacher == null) {
                    teacherManager.setTempToken(response);
                    OrgRegisterActivity.start(mActivity, response);
                    finish();
                    return;
                }
                // The token is stored before the next screen opens, so that screen starts logged
                // in.
                teacherManager.setToken(response);
                showText(Utils.getApp().getString(R.string.te_string_id123));
                Teacher teacher = response.teacher;
                // Status 2 opens PersonalInformationActivity with the teacher's mobile, name,
                // portrait, sex, birthday and alias; any other status opens TabActivity.
                if (teacher.status == 2) {
                    PersonalInformationActivity.startNoBack(mActivity, teacher.mobile, teacher.name
                            , teacher.portraitUrl, teacher.sex, teacher.birthday, teacher.alias);
                } else {
                    TabActivity.startNoBack(mActivity);
                }
                // This screen always closes once the next one is started, so back does not return
                // to the login.
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                hideLoading();
                // Login failures use networkManager's login-specific handler instead of the
                // general handleNetworkFailure.
                networkManager.handleLoginNetworkFailure(e, error);
            }
        });
    }
}
