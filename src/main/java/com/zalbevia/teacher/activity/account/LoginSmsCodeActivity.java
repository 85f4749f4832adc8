/*
 * Lets the user type a mobile number and request a login code by SMS, then hands off to
 * SendSmsCodeActivity to enter it. The static countDownMobile, together with the shared
 * CountDownManager TYPE_LOGIN countdown, remembers which number the last code went to. If the user
 * taps send again for that number while the countdown runs, no request is made and the code screen
 * simply reopens. When the server demands an image captcha, CaptchaDialog takes over, and its
 * success leads into the same onSmsCodeSent path as a normal send.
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
import com.zalbevia.student.activity.account.CountDownManager;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.view.CaptchaDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 短信验证码登录：输入手机号，发送验证码后进入验证码输入页
 */
public class LoginSmsCodeActivity extends BaseActivity {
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

    /**
     * Plain launch onto the current task, so back returns to the caller; compare startNoBack.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, LoginSmsCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the login as the only screen of a new task.
     */
    public static void startNoBack(Context context) {
        Intent intent = new Intent(context, LoginSmsCodeActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes every other
        // activity of the task, so back from here leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_login_sms_code);
        initView();
    }

    private void initView() {
        login_icon_iv = findViewById(R.id.login_icon_iv);
        mobile_et = findViewById(R.id.mobile_et);
        send_sms_code_tv = findViewById(R.id.send_sms_code_tv);
        psw_login_tv = findViewById(R.id.psw_login_tv);

        login_icon_iv.setImageDrawable(GlobalSettingManager.getOrgIcon());
        send_sms_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the loading overlay or the next screen appears.
                KeyboardUtils.hideSoftInput(mActivity);
                sendSmsCode();
            }
        });
        psw_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the trimmed number, possibly empty, on to the password login screen.
                LoginPasswordActivity.Start(mActivity, mobile_et.getText().toString().trim());
            }
        });
    }

    /**
     * A code still valid for this mobile is not sent again; otherwise the server sends one, or asks
     * for the image captcha first (100013).
     */
    private void sendSmsCode() {
        // Trimmed so that " 138" and "138" count as the same number in the countdown check below.
        final String mobile = mobile_et.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            showText(Utils.getApp().getString(R.string.te_string_id56));
            return;
        }
        // Both conditions are needed. A countdown started for another number does not block a new
        // request, and the same number gets a new code once the countdown has ended. Example: a
        // code goes to A, then the user switches to B within 60 s; the request goes out for B and
        // countDownMobile becomes B.
        if (CountDownManager.getInstance().isCountingDown(CountDownManager.TYPE_LOGIN) && mobile.equals(countDownMobile)) {
            SendSmsCodeActivity.start(mActivity, SendSmsCodeActivity.TYPE_LOGIN, mobile);
            return;
        }
        // Disabled while the request is in flight so repeated taps cannot send several codes; both
        // callbacks enable it again.
        send_sms_code_tv.setEnabled(false);
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.sendSmsCodeForSMSLogin(mobile, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                send_sms_code_tv.setEnabled(true);
                onSmsCodeSent(mobile);
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                hideLoading();
                send_sms_code_tv.setEnabled(true);
                // Generic failure handling always runs first; the captcha case below is handled in
                // addition, not instead.
                networkManager.handleNetworkFailure(e, error);
                if (e.code == 100013) {
                    // Only the dialog's success callback continues the flow. onSmsCodeSent makes
                    // no request, so after the captcha it goes straight to the countdown and the
                    // code entry screen.
                    CaptchaDialog.showDialog(getSupportFragmentManager(), mobile, CaptchaDialog.TYPE_LOGIN)
                            .setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                                @Override
                                public void onSuccess() {
                                    onSmsCodeSent(mobile);
                                }
                            });
                }
            }
        });
    }

    private void onSmsCodeSent(String mobile) {
        // Static, so the number outlives this activity instance while the countdown keeps running;
        // it is set before the countdown starts so sendSmsCode always sees the two together.
        countDownMobile = mobile;
        // The countdown lives in the CountDownManager singleton, not in this activity, so it keeps
        // running after this screen closes and is what sendSmsCode checks next time.
        CountDownManager.getInstance().startCountDown(COUNT_DOWN, null, CountDownManager.TYPE_LOGIN);
        SendSmsCodeActivity.start(mActivity, SendSmsCodeActivity.TYPE_LOGIN, mobile);
    }
}
