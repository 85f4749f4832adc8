/*
 * Password login screen for the student app. initView binds the form, fills the mobile from the
 * optional extra, and routes the other buttons to the SMS code login, the password recovery flow
 * and wechatLogin from BaseLoginActivity. login checks both fields, calls networkManager.login
 * and, on success, stores the token, opens either the profile form or the home, and finishes.
 */
package com.zalbevia.student.activity.account;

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
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.student.response.vo.Student;

import org.apache.commons.lang.StringUtils;

/**
 * 密码登录: mobile and password, with the ways on to SMS code login, password recovery and
 * WeChat login.
 */
public class LoginPasswordActivity extends BaseLoginActivity {
    /**
     * Optional extra that prefills the mobile field.
     */
    public static final String INTENT_MOBILE = "intent_mobile";

    private ImageView login_icon_iv;
    private EditText mobile_et;
    private EditText password_et;
    private TextView login_tv;
    private TextView sms_login_tv;
    private TextView forget_pwd_tv;
    private View wechat_login_iv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginPasswordActivity.class));
    }

    public static void start(Context context, String mobile) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        intent.putExtra(INTENT_MOBILE, mobile);
        context.startActivity(intent);
    }

    /**
     * Returns to an open password login, closing the screens above it, or opens a new one.
     */
    public static void StartClearTop(Context context) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        // With SINGLE_TOP, an instance already at the top is reused rather than created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        initView();
        enableDevelopBox();
    }

    private void initView() {
        login_icon_iv = findViewById(R.id.login_icon);
        mobile_et = findViewById(R.id.mobile_et);
        password_et = findViewById(R.id.password_et);
        login_tv = findViewById(R.id.login_tv);
        sms_login_tv = findViewById(R.id.sms_login_tv);
        forget_pwd_tv = findViewById(R.id.forget_pwd_tv);
        wechat_login_iv = findViewById(R.id.wechat_login_iv);

        login_icon_iv.setImageDrawable(GlobalSettingManager.getOrgIcon());
        String mobile = getIntent().getStringExtra(INTENT_MOBILE);
        // Only a present extra overwrites the field.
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
                LoginSmsCodeActivity.start(mActivity);
            }
        });
        forget_pwd_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPsdFirstActivity.start(mActivity);
            }
        });
        wechat_login_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatLogin();
            }
        });
    }

    private void login() {
        // The mobile is trimmed but the password is sent as typed, so spaces in it count.
        String mobile = mobile_et.getText().toString().trim();
        String password = password_et.getText().toString();
        // The mobile is checked first, so with both fields empty only the mobile hint shows.
        if (StringUtils.isEmpty(mobile)) {
            showText(Utils.getApp().getString(R.string.login_mobile_empty));
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showText(Utils.getApp().getString(R.string.login_password_empty));
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.login(mobile, password, new RequestListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                hideLoading();
                // Same landing as the SMS code login.
                studentManager.setToken(loginResponse);
                showText(Utils.getApp().getString(R.string.st_string_id100));
                Student student = loginResponse.student;
                // A student with status STATUS_UNFINISHED_INFO goes to the profile form with their
                // current fields; anyone else goes to the home in a cleared task.
                if (student.status == Student.STATUS_UNFINISHED_INFO) {
                    PersonalInformationActivity.startNoBack(mActivity, student.mobile, student.name, student.portraitUrl, student.sex, student.birthday, student.alias);
                } else {
                    TabActivity.startNoBack(mActivity);
                }
                // This screen closes whichever way the student goes on.
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                hideLoading();
                // Login failures go through the login-specific handler rather than
                // handleNetworkFailure.
                networkManager.handleLoginNetworkFailure(e, tr);
            }
        });
    }
}
