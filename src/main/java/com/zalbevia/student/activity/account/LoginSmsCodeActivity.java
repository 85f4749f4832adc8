/*
 * Collects a mobile number, requests a login SMS code for it, then opens SendSmsCodeActivity in
 * login mode where the code is typed. CountDownManager's login countdown and the static
 * countDownMobile decide whether a request is needed: while the countdown runs for the same
 * number, a tap goes straight to the entry screen and sends nothing. The password link and the
 * WeChat button are the other ways in, and the password screen is handed whatever mobile is typed
 * at that moment.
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
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.view.CaptchaDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 短信验证码登录: takes the mobile, sends the login code and opens the code entry
 * (SendSmsCodeActivity), which signs in.
 */
public class LoginSmsCodeActivity extends BaseLoginActivity {
    /**
     * Length of the resend wait, in seconds, as on the code entry screen.
     */
    private static final int COUNT_DOWN = 60;

    /**
     * The mobile the running login countdown was started for.
     */
    private static String countDownMobile;

    private ImageView login_icon_iv;
    private EditText mobile_et;
    private TextView send_sms_code_tv;
    private TextView psw_login_tv;
    private View wechat_login_iv;

    /**
     * Starts the screen with no extras, so the mobile is always typed here.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginSmsCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms_code);
        initView();
        enableDevelopBox();
    }

    private void initView() {
        login_icon_iv = findViewById(R.id.login_icon);
        mobile_et = findViewById(R.id.mobile_et);
        send_sms_code_tv = findViewById(R.id.send_sms_code_tv);
        psw_login_tv = findViewById(R.id.psw_login_tv);
        wechat_login_iv = findViewById(R.id.wechat_login_iv);

        login_icon_iv.setImageDrawable(GlobalSettingManager.getOrgIcon());
        send_sms_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
                sendSmsCode();
            }
        });
        psw_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the typed mobile, trimmed and possibly empty, on to the password screen.
                LoginPasswordActivity.start(mActivity, mobile_et.getText().toString().trim());
            }
        });
        wechat_login_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatLogin();
            }
        });
    }

    /**
     * A code still valid for this mobile is not sent again; otherwise the server sends one, or asks
     * for the image captcha first (100013).
     */
    private void sendSmsCode() {
        final String mobile = mobile_et.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            showText(Utils.getApp().getString(R.string.login_mobile_empty));
            return;
        }
        // countDownMobile is static, so it outlives this activity instance and reopening the
        // screen during the countdown still skips the request. Example: a code sent to number A,
        // then A tapped again before the countdown ends, only opens the entry screen; number B in
        // the same period always sends a new request.
        if (CountDownManager.getInstance().isCountingDown(CountDownManager.TYPE_LOGIN) && mobile.equals(countDownMobile)) {
            SendSmsCodeActivity.start(mActivity, SendSmsCodeActivity.TYPE_LOGIN, mobile);
            return;
        }
        // The button stays disabled while the request runs so repeated taps cannot start a second
        // send; both callbacks enable it again before doing anything else.
        send_sms_code_tv.setEnabled(false);
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.sendSmsCodeForSMSLogin(mobile, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                send_sms_code_tv.setEnabled(true);
                showText(Utils.getApp().getString(R.string.st_string_id122));
                // onSmsCodeSent starts the countdown only now, after the server accepted the
                // request, so a failed send never blocks a retry.
                onSmsCodeSent(mobile);
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                hideLoading();
                send_sms_code_tv.setEnabled(true);
                // The error object may be null, hence the check. Failure code 100013 opens the
                // captcha dialog for this mobile, and only its success goes through onSmsCodeSent,
                // so the countdown starts after the captcha is passed; every other failure,
                // including a null error, goes to the shared failure handler.
                if (e != null && e.code == 100013) {
                    CaptchaDialog.showDialog(getSupportFragmentManager(), mobile, CaptchaDialog.TYPE_LOGIN)
                            .setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                                @Override
                                public void onSuccess() {
                                    onSmsCodeSent(mobile);
                                }
                            });
                } else {
                    networkManager.handleNetworkFailure(e, tr);
                }
            }
        });
    }

    /**
     * Stores the mobile before starting the COUNT_DOWN (60 s) login countdown, so the check in
     * sendSmsCode always pairs a running countdown with this number, then opens the entry screen.
     */
    private void onSmsCodeSent(String mobile) {
        countDownMobile = mobile;
        CountDownManager.getInstance().startCountDown(COUNT_DOWN, null, CountDownManager.TYPE_LOGIN);
        SendSmsCodeActivity.start(mActivity, SendSmsCodeActivity.TYPE_LOGIN, mobile);
    }
}
