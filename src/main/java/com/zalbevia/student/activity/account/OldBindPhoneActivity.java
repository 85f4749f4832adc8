/*
 * Drives a screen where a user binds a phone number to an account or changes the bound number,
 * depending on the bind type passed in the launching intent. onCreate reads the intent extras and
 * initViews wires the watchers and click handlers; the user types a phone number and a captcha
 * word, requests an SMS code, then submits the phone and code. captchaTime, set by refreshCaptcha,
 * is sent with the SMS request, and lastSmsTime, set when the SMS succeeds, drives a one-second
 * Timer whose ticks are posted to the main-thread Handler to count the resend button down.
 * onDestroy stops that timer.
 */
package com.zalbevia.student.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.common.AlertDialogHelper;
import com.zalbevia.student.utils.TextUtils;
import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.FirstLoginActivity;
import com.zalbevia.student.activity.LoginActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.LoginResponse;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class OldBindPhoneActivity extends BaseActivity {

    private String token;
    /**
     * Chooses the request pair: 0 uses sendBindPhoneSms and bindPhone, which log the user in; 1
     * uses sendChangePhoneSms and changePhone. Defaults to 0 when the extra is missing.
     */
    private byte bindType;
    private String userName;
    private String portraitUrl;

    private View phoneLine;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private TextView smsButton;
    private ImageView captchaImage;
    private TextView submitButton;
    private View smsLine;
    /**
     * Millisecond timestamp of the captcha image on screen, passed as a string with the SMS
     * request beside the typed word. It is set in initViews before any click can reach the SMS
     * handler.
     */
    private Long captchaTime;
    /**
     * These flags track only whether a field is non-empty; the phone format is checked later by
     * isValidPhone.
     */
    private boolean phoneValid;
    private boolean smsCodeValid;
    private ImageView portraitView;
    private TextView usernameView;
    private EditText captchaEdit;
    private View captchaLine;
    private boolean captchaValid;
    private boolean smsSent;
    /**
     * Millisecond time of the last successful SMS send; null means no countdown is running, and
     * the countdown clears it when the interval ends.
     */
    private Long lastSmsTime;
    private static final Long RESEND_INTERVAL_SECONDS = 60L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oldbind_phone);

        token = this.getIntent().getStringExtra("token");
        // A missing extra gives 0, so the screen falls back to the bind-and-login flow.
        bindType = this.getIntent().getByteExtra("bind_type", (byte) 0);
        userName = this.getIntent().getStringExtra("name");
        portraitUrl = this.getIntent().getStringExtra("portraitUrl");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its thread stops posting updates for the button of a destroyed
        // screen.
        stopCountdown();
    }

    private void initViews() {
        // Tapping anywhere on the background hides the soft keyboard.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });

        addBackBtn();
        setTitle("绑定手机号");

        phoneEdit = (EditText) findViewById(R.id.bind_phone_edit);
        captchaEdit = (EditText) findViewById(R.id.bind_phone_captchaword_edit);
        captchaImage = (ImageView) findViewById(R.id.bind_phone_captchaimage);
        captchaLine = findViewById(R.id.bind_phone_captcha_line);
        // Loads the first captcha right away so captchaTime is non-null before the SMS button can
        // be used.
        refreshCaptcha(captchaImage);

        smsCodeEdit = (EditText) findViewById(R.id.bind_phone_smsword_edit);
        smsButton = (TextView) findViewById(R.id.bind_phone_smsbtn);
        phoneLine = findViewById(R.id.bind_phone_line);
        smsLine = findViewById(R.id.bind_phone_sms_line);
        submitButton = (TextView) findViewById(R.id.bind_phone_btn);


        TextUtils.setHintSize(phoneEdit, "请输入你的手机号", 12);
        TextUtils.setHintSize(smsCodeEdit, "请输入验证码", 12);
        TextUtils.setHintSize(captchaEdit, "请输入右侧图片字符", 12);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            // onTextChanged stores the new text and afterTextChanged reads it; both fire for the
            // same edit, so the stored text matches the field.
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is tested; the underline turns dark as soon as any character is
                // typed.
                if (StringUtils.isEmpty(text.toString())) {
                    phoneValid = false;
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                } else {
                    phoneValid = true;
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                }
            }
        });

        captchaEdit.addTextChangedListener(new TextWatcher() {
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isEmpty(text.toString())) {
                    captchaLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                    captchaValid = false;
                } else {
                    captchaLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                    captchaValid = true;
                }

                // The SMS button's selected look is recomputed only here, when the captcha text
                // changes, and needs both fields non-empty.
                if (phoneValid && captchaValid) {
                    smsButton.setSelected(true);
                } else {
                    smsButton.setSelected(false);
                }

            }
        });

        // Tapping the image fetches a new captcha and a new captchaTime, so the word must be typed
        // again from the new image.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha(captchaImage);
            }
        });

        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isEmpty(text.toString())) {
                    smsCodeValid = false;
                    smsLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                } else {
                    smsCodeValid = true;
                    smsLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                }

                // Submit becomes clickable on a non-empty code alone; submit() itself re-checks
                // the phone.
                submitButton.setSelected(smsCodeValid);
                submitButton.setClickable(smsCodeValid);
            }
        });

        // The keyboard's Done key submits as well; returning false leaves the editor's default
        // Done handling in place.
        smsCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                return false;
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so spaces around the number don't count toward its 11
                // characters.
                final String phone = phoneEdit.getText().toString().trim();
                final String captchaWord = captchaEdit.getText().toString().trim();

                if (!isValidPhone(phone)) {
                    showText("您输入的手机号不正确");
                    return;
                }

                if (!checkNotEmpty(captchaWord, "请输入图片中的字符")) {
                    return;
                }

                // The loading indicator is hidden in each success and failure callback below.
                showLoading(null, STYLE_NORMAL);

                if (bindType == 0) {
                    networkManager.sendBindPhoneSms(phone, String.valueOf(captchaTime), captchaWord, new ResponseCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            showText("短信发送成功，请注意查收");
                            // lastSmsTime is set before startCountdown so the first tick, which
                            // runs at once, finds it non-null and shows "60s".
                            lastSmsTime = System.currentTimeMillis();
                            smsSent = true;
                            startCountdown();
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable exception) {
                            hideLoading();
                            networkManager.handleError(e, exception);
                        }
                    });
                } else if (bindType == 1) {
                    networkManager.sendChangePhoneSms(phone, String.valueOf(captchaTime), captchaWord, new ResponseCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            showText("短信发送成功，请注意查收");
                            lastSmsTime = System.currentTimeMillis();
                            smsSent = true;
                            startCountdown();
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable exception) {
                            hideLoading();
                            networkManager.handleError(e, exception);
                            // The change-phone flow loads a new captcha after a failed SMS
                            // request, so the next request uses a fresh image and timestamp.
                            refreshCaptcha(captchaImage);
                        }
                    });
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        initProfile();
    }

    private void initProfile() {
        portraitView = (ImageView) findViewById(R.id.bind_phone_portrait);
        usernameView = (TextView) findViewById(R.id.bind_phone_username);
        usernameView.setText(userName);
        ImageLoader.getInstance().displayImage(portraitUrl, portraitView);
    }

    private void submit() {
        final String phone = phoneEdit.getText().toString().trim();
        final String smsCode = smsCodeEdit.getText().toString().trim();

        if (!isValidPhone(phone)) {
            showText("您输入的手机号不正确");
            return;
        }

        if (!checkNotEmpty(smsCode, "请输入验证码")) {
            return;
        }

        showLoading(null, STYLE_NORMAL);

        if (bindType == 0) {
            // Sends the token from the intent; the reply is a login response that setToken stores
            // before the next screen opens.
            networkManager.bindPhone(token, phone, smsCode, new ResponseCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    hideLoading();
                    studentManager.setToken(response);
                    showText("登录成功");

                    // A student status of 2 opens FirstLoginActivity; any other status opens
                    // TabActivity. Both start as a new task.
                    if (response.student.status == 2) {
                        FirstLoginActivity.startNewTask(OldBindPhoneActivity.this);
                    } else {
                        TabActivity.startNewTask(OldBindPhoneActivity.this);
                    }
                    // Posts a JumpEvent carrying 0 through EventManager, then closes this screen.
                    EventManager.getInstance().post(new LoginActivity.JumpEvent((byte) 0));
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable exception) {
                    hideLoading();

                    // The phone number is already bound to another account
                    if (e.code == 100120) {
                        // Error code 100120 shows a two-button dialog instead of the generic error
                        // handling; the listener passed in finishes this screen.
                        AlertDialogHelper.showDialog(OldBindPhoneActivity.this, "该手机号已被绑定\n请绑定其他手机号或直接登录",
                                "", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, "绑定其他手机号", "登陆");
                    } else {
                        networkManager.handleError(e, exception);
                    }
                }
            });
        } else if (bindType == 1) {
            // Unlike bindPhone, this call sends no token, only the phone and the SMS code.
            networkManager.changePhone(phone, smsCode, new ResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    showText("更换成功");
                    // Opens LoginSmsCodeActivity after a successful change; this screen is not
                    // finished here.
                    LoginSmsCodeActivity.start(OldBindPhoneActivity.this);
                }

                @Override
                public void onFailure(BaseException e, Throwable exception) {
                    hideLoading();
                    networkManager.handleError(e, exception);
                }
            });
        }
    }

    /**
     * Checks only that the text has exactly 11 characters after trimming, not that they are
     * digits. For example, "1380013800" (10 characters) fails, while any 11 letters pass. Callers
     * pass getText().toString(), so phone is never null here.
     */
    private boolean isValidPhone(String phone) {
        return !phone.isEmpty() && phone.trim().length() == 11;
    }

    /**
     * Shows msg as a toast-style text and returns false when text is null or empty; returns true
     * otherwise.
     */
    private boolean checkNotEmpty(String text, String msg) {
        if (StringUtils.isEmpty(text)) {
            showText(msg);
            return false;
        }
        return true;
    }

    // The captcha image is requested with the current timestamp, which is later sent with the SMS request
    private void refreshCaptcha(ImageView captchaImage) {
        // The timestamp makes each captcha URL distinct and is kept so the SMS request can send
        // the same value.
        captchaTime = System.currentTimeMillis();
        // Loading without the cache makes sure a new image is fetched instead of a stored one
        // being shown.
        ImageLoader.getInstance().displayImageWithoutCache(networkManager.getCaptchaUrl(captchaTime), captchaImage);
    }

    Timer timer;
    TimerTask timerTask;

    /**
     * Created with the activity on the main thread, so runnables posted from the Timer thread run
     * there and can touch views.
     */
    Handler handler = new Handler();

    private void startCountdown() {
        // Each call creates a new Timer and TimerTask and stores them in the fields that
        // stopCountdown cancels.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the post when no countdown is active, so idle ticks don't queue work on
                // the main thread.
                if (lastSmsTime != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A post queued before a previous tick cleared lastSmsTime finds the
                            // countdown finished, so it does nothing.
                            if (lastSmsTime == null) {
                                return;
                            }

                            // Integer division truncates. For example, 12,500 ms elapsed gives 12,
                            // so the button shows "48s"; 60,999 ms gives 60 and shows "0s"; 61,000
                            // ms gives 61, which takes the reset branch.
                            long durationSeconds = (System.currentTimeMillis() - lastSmsTime) / 1000;

                            if (durationSeconds <= RESEND_INTERVAL_SECONDS) {
                                smsButton.setText(Long.toString(RESEND_INTERVAL_SECONDS - (durationSeconds)) + "s");
                                // The button stays unclickable while the countdown runs, so a
                                // second SMS cannot be requested inside the interval.
                                smsButton.setClickable(false);
                            } else {
                                // lastSmsTime is cleared before stopping, so posts already queued
                                // from earlier ticks hit the null check and return.
                                lastSmsTime = null;
                                stopCountdown();
                                // After the reset the button is clickable again and shows the
                                // resend text.
                                smsButton.setText("重新获取");
                                smsButton.setClickable(true);
                            }
                        }
                    });
                }
            }
        };
        // The first run comes with no delay, then one every 1000 ms on the Timer's own background
        // thread.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Cancels the timer and the task and nulls both fields, so a second call, such as onDestroy
     * after the countdown has ended, does nothing.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
