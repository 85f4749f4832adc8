/*
 * Opened from the login screen's JUMP_BIND_PHONE branch, this screen finishes a WeChat login by
 * binding a phone number. The user enters a mobile number, requests an SMS code, and submits both
 * together with the WeChat token passed in the launching intent. Two completion flags set by the
 * input listeners decide whether confirm is enabled. The send button follows the mobile flag, but
 * during a TYPE_BIND_PHONE countdown in the shared CountDownManager it is driven by the countdown
 * instead. On success the token is stored and the user moves to the profile or tab screen, and a
 * JUMP_NONE event is posted for the login screen.
 */
package com.zalbevia.student.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.view.CaptchaDialog;
import com.zalbevia.student.view.MobileEditText;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Intent extra key that carries the WeChat token from Start to onCreate.
     */
    private static final String WX_TOKEN = "WX_TOKEN";

    public static void Start(Context context, String wxToken) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(WX_TOKEN, wxToken);
        context.startActivity(intent);
    }

    MobileEditText mobileEditText;
    MobileEditText smsEditText;
    TextView smsSendBtn;
    TextView confirmBtn;

    String wxToken;
    /**
     * Process-wide singleton, so a countdown started here keeps running after this activity
     * finishes and can be picked up again when the screen reopens.
     */
    CountDownManager countDownManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        countDownManager = CountDownManager.getInstance();
        findViewById(R.id.abp_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Null when the activity was started without this extra; the value is passed unchanged to
        // weiXinLogin.
        wxToken = getIntent().getStringExtra(WX_TOKEN);
        mobileEditText = findViewById(R.id.abp_mobileEditText);
        smsEditText = findViewById(R.id.abp_smsCode_edittext);
        smsSendBtn = findViewById(R.id.abp_smsCode_sendBtn);
        confirmBtn = findViewById(R.id.abp_confirmBtn);
        // The keyboard's next action calls onConfirm below, which moves focus to the code field.
        mobileEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mobileEditText.setMobileEditListener(new MobileEditText.MobileEditListener() {
            @Override
            public void onMobileCompleteStatusChange(boolean isMobileCompleted) {
                BindPhoneActivity.this.isMobileCompleted = isMobileCompleted;
                // While a countdown runs, the button shows the remaining seconds and stays
                // disabled; changing it here would allow sending again mid-countdown.
                if (!countDownManager.isCountingDown(CountDownManager.TYPE_BIND_PHONE)) {
                    smsSendBtn.setSelected(isMobileCompleted);
                    smsSendBtn.setClickable(isMobileCompleted);
                    smsSendBtn.setTextColor(ContextCompat.getColor(BindPhoneActivity.this, isMobileCompleted ? R.color.black_d : R.color.black_a));
                }
                updateConfirmBtn();
            }

            @Override
            public void onConfirm() {
                smsEditText.requestFocus();
            }
        });
        // The code field reuses MobileEditText; its completion callback sets the code flag, and
        // its keyboard confirm submits directly.
        smsEditText.setMobileEditListener(new MobileEditText.MobileEditListener() {
            @Override
            public void onMobileCompleteStatusChange(boolean isSmsCodeCompleted) {
                BindPhoneActivity.this.isSmsCodeCompleted = isSmsCodeCompleted;
                updateConfirmBtn();
            }

            @Override
            public void onConfirm() {
                bindPhone();
            }
        });
        smsEditText.setClearBtnNeedAble(false);
        smsEditText.setHintStr(Utils.getApp().getString(R.string.st_string_id241));
        // Caps input at six characters, so together with the length check in bindPhone only a
        // six-character code is submitted.
        smsEditText.setMaxLength(6);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        smsSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });

        // Registered last so that a countdown still running from an earlier visit now drives this
        // instance's button, replacing the previously stored listener for the type.
        countDownManager.setOnCountDownListener(countDownListener, CountDownManager.TYPE_BIND_PHONE);
    }

    /**
     * Written by the two input listeners; updateConfirmBtn requires both to be true.
     */
    boolean isMobileCompleted;
    boolean isSmsCodeCompleted;

    private void updateConfirmBtn() {
        boolean isConfirmEnable = isMobileCompleted && isSmsCodeCompleted;
        confirmBtn.setSelected(isConfirmEnable);
        confirmBtn.setClickable(isConfirmEnable);
    }

    /**
     * Receives the TYPE_BIND_PHONE countdown callbacks; each update is posted to the button so it
     * runs on the UI thread.
     */
    CountDownManager.OnCountDownListener countDownListener = new CountDownManager.OnCountDownListener() {
        @Override
        public void onTick(int second) {
            smsSendBtn.post(new Runnable() {
                @Override
                public void run() {
                    smsSendBtn.setTextColor(ContextCompat.getColor(BindPhoneActivity.this, R.color.black_a));
                    smsSendBtn.setSelected(false);
                    smsSendBtn.setClickable(false);
                    // For example, a tick of 42 makes the label end in (42s).
                    smsSendBtn.setText("已发送 (" + second + "s)");
                }
            });
        }

        @Override
        public void onFinished() {
            smsSendBtn.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the enabled look, clickability and original send label once the
                    // countdown ends.
                    smsSendBtn.setTextColor(ContextCompat.getColor(BindPhoneActivity.this, R.color.black_d));
                    smsSendBtn.setSelected(true);
                    smsSendBtn.setClickable(true);
                    smsSendBtn.setText(Utils.getApp().getString(R.string.st_string_id240));
                }
            });
        }

        @Override
        public void onTickStart() {
        }
    };

    private void sendSmsCode() {
        // A running countdown means a code was requested less than 60 seconds ago, so repeat taps
        // do nothing.
        if (countDownManager.isCountingDown(CountDownManager.TYPE_BIND_PHONE)) {
            return;
        }

        String mobile = mobileEditText.getMobile();
        // Only an 11-digit number is sent; any other length returns without a message.
        if (mobile.length() != 11) {
            return;
        }

        showLoading(null, STYLE_TRANSPARENT);
        networkManager.sendSmsCodeForBindPhone(mobile, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                showText(Utils.getApp().getString(R.string.st_string_id122));
                // The 60-second lock starts only after the server accepts the request, so a failed
                // send leaves the button usable.
                countDownManager.startCountDown(60, countDownListener, CountDownManager.TYPE_BIND_PHONE);
            }

            @Override
            public void onFailure(BaseException e, Throwable origin) {
                hideLoading();
                // the server asks for a captcha before sending the code
                if (e.code == 100013) {
                    // Shows a captcha for the same number; the countdown starts only when the
                    // captcha reports success.
                    CaptchaDialog dialog = CaptchaDialog.showDialog(getSupportFragmentManager(), mobileEditText.getMobile(),
                            (byte) 3);
                    dialog.setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                        @Override
                        public void onSuccess() {
                            countDownManager.startCountDown(60, countDownListener, CountDownManager.TYPE_BIND_PHONE);
                        }
                    });
                } else {
                    networkManager.handleNetworkFailure(e, origin);
                }
            }
        });
    }

    private void bindPhone() {
        String mobile = mobileEditText.getMobile();
        String smsCode = smsEditText.getMobile();
        // Both checks return without a message; because the field caps at six characters, the
        // second check passes only for exactly six.
        if (mobile.length() != 11) {
            return;
        }
        if (smsCode.length() < 6) {
            return;
        }

        showLoading(null, STYLE_TRANSPARENT);
        networkManager.weiXinLogin(wxToken, mobile, smsCode, new RequestListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                hideLoading();
                // The token is stored before any next screen is opened.
                studentManager.setToken(loginResponse);
                showText(Utils.getApp().getString(R.string.st_string_id100));
                Student student = loginResponse.student;
                // A status of 2 opens the profile screen prefilled from the response; any other
                // status opens the tab screen.
                if (student.status == 2) {
                    PersonalInformationActivity.startNoBack(BindPhoneActivity.this,
                            student.mobile, student.name,
                            student.portraitUrl, student.sex, student.birthday,student.alias);
                } else {
                    TabActivity.startNoBack(BindPhoneActivity.this);
                }
                // The login screen was left open beneath this one, so this event lets a subscribed
                // login screen finish itself through its JUMP_NONE branch.
                EventManager.GetInstance().post(new BaseLoginActivity.LoginJumpEvent(BaseLoginActivity.LoginJumpEvent.JUMP_NONE));
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable origin) {
                hideLoading();
                // Code 100120 shows a confirm/cancel dialog built from string resources, and the
                // click listener passed to it finishes this screen; other errors go to the shared
                // login failure handler.
                if (e.code == 100120) {
                    DialogUtils.showConfirmCancelDialog(BindPhoneActivity.this,
                            Utils.getApp().getString(R.string.st_string_id245)+"\n"+Utils.getApp().getString(R.string.st_string_id246), "",
                            false, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, new int[]{getResources().getColor(R.color.black_d), getResources().getColor(R.color.blue_c)},Utils.getApp().getString(R.string.st_string_id247),Utils.getApp().getString(R.string.st_string_id248));
                } else {
                    networkManager.handleLoginNetworkFailure(e, origin);
                }
            }
        });
    }

}
