/*
 * Lets the user bind a phone number to an account (bindType 0) or change an existing one (bindType
 * 1), using an image captcha, an SMS code and a 60-second resend countdown. start() packs the
 * token, name, portrait URL and bind type into the Intent, and onCreate reads them back before
 * initViews wires the input watchers and buttons. The captcha image is loaded under a millisecond
 * timestamp, and that same timestamp goes with the SMS request. A successful send records
 * smsSentTime and starts a Timer, whose ticks post UI updates through the main-thread Handler
 * until the countdown runs out or onDestroy stops it. submit() then calls bindPhone or changePhone
 * depending on bindType.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.LoginResponse;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class BindPhoneActivity extends BaseActivity {
    /**
     * The extra keys here must match the getXxxExtra calls in onCreate. bindType is stored as a
     * byte because onCreate reads it with getByteExtra, which returns its default of 0 when the
     * key holds another type.
     */
    public static void start(Context context, String token, String name, String portraitUrl,  byte bindType) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("name", name);
        intent.putExtra("bind_type", bindType);
        intent.putExtra("portraitUrl", portraitUrl);
        context.startActivity(intent);
    }

    private String token;

    private String userName;
    private String portraitUrl;

    private ImageView portraitView;
    private TextView usernameView;

    private EditText phoneEdit, captchaEdit, smsCodeEdit;
    private ImageView captchaImage;
    private TextView smsButton, bindButton;
    private View phoneLine, captchaLine, smsLine;
    private boolean phoneFilled, captchaFilled, smsCodeFilled;
    /**
     * refreshCaptcha sets this value and also uses it to build the captcha image URL; the SMS
     * request sends it as a string next to the typed characters.
     */
    private Long captchaTimestamp;// 图片验证码时间戳


    private byte bindType = 0;//0:绑定手机号 1：换绑手机号

    /**
     * startCountdown creates these and stopCountdown cancels and nulls them; they are null
     * whenever no countdown is running.
     */
    Timer countdownTimer;
    TimerTask countdownTask;

    /**
     * Compared against elapsed whole seconds, so the button shows 60s down to 0s before it resets.
     */
    private static final Long countdownSeconds = 60L;

    private boolean smsSent;
    /**
     * Non-null only while a countdown is active; the tick runnable treats null as finished.
     */
    private Long smsSentTime;// 发送短信时间戳

    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * Timer thread run where the views may be touched.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        token = getIntent().getStringExtra("token");
        // A missing bind_type falls back to 0, the bind flow.
        bindType = getIntent().getByteExtra("bind_type", (byte) 0);
        userName = getIntent().getStringExtra("name");
        portraitUrl = getIntent().getStringExtra("portraitUrl");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so its background thread stops posting countdown updates after the
        // activity is gone.
        stopCountdown();
    }

    private void initViews() {
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the root layout dismisses the soft keyboard.
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });

        addBackBtn();
        setTitle("绑定手机号");
        phoneEdit = (EditText) findViewById(R.id.bind_phone_edit);
        captchaEdit = (EditText) findViewById(R.id.bind_phone_captchaword_edit);
        captchaImage = (ImageView) findViewById(R.id.bind_phone_captchaimage);
        captchaLine = findViewById(R.id.bind_phone_captcha_line);
        // Loading a captcha here guarantees captchaTimestamp is set before the SMS button can send
        // it.
        refreshCaptcha(captchaImage);

        smsCodeEdit = (EditText) findViewById(R.id.bind_phone_smsword_edit);
        smsButton = (TextView) findViewById(R.id.bind_phone_smsbtn);

        phoneLine = findViewById(R.id.bind_phone_line);
        smsLine = findViewById(R.id.bind_phone_sms_line);
        bindButton = (TextView) findViewById(R.id.bind_phone_btn);

        // 设置提示
        TextUtils.setHintSize(phoneEdit, "请输入你的手机号", 12);
        TextUtils.setHintSize(smsCodeEdit, "请输入验证码", 12);
        TextUtils.setHintSize(captchaEdit, "请输入右侧图片字符", 12);

        /*
        **************************************edit变更*************************************************
         */

        phoneEdit.addTextChangedListener(new TextWatcher() {
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // text is set in onTextChanged, which always runs before afterTextChanged, so it
                // holds the current contents. An empty field gives a gray_b underline and a filled
                // one black_d.
                if (StringUtils.isEmpty(text.toString())) {
                    phoneFilled = false;
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                } else {
                    phoneFilled = true;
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
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(text.toString())) {
                    captchaLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                    captchaFilled = false;
                } else {
                    captchaLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                    captchaFilled = true;
                }
                // This is recomputed only in the captcha watcher, so the SMS button's selected
                // look uses the phoneFilled value from the last captcha edit. The click handler
                // below validates the fields itself whatever the look.
                if (phoneFilled && captchaFilled) {
                    smsButton.setSelected(true);
                } else {
                    smsButton.setSelected(false);
                }
            }
        });

        // 验证码刷新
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
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(text.toString())) {
                    smsCodeFilled = false;
                    smsLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                } else {
                    smsCodeFilled = true;
                    smsLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                }
                // The bind button is highlighted and clickable only while an SMS code is typed.
                bindButton.setSelected(smsCodeFilled);
                bindButton.setClickable(smsCodeFilled);
            }
        });

        /**
         * 设置默认输入行为，触发提交。
         */
        smsCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME "done" on the SMS field submits. Returning false leaves the action
                // unconsumed, so the default IME handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                return false;
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = phoneEdit.getText().toString().trim();
                final String captcha = captchaEdit.getText().toString().trim();
                // The phone is checked first, then the captcha; checkNotEmpty shows its own
                // message and returns false when the captcha is empty.
                if (!isValidPhone(mobile)) {
                    showText("您输入的手机号不正确");
                } else if (checkNotEmpty(captcha, "请输入图片中的字符")) {
                    showLoading(null, STYLE_TRANSPARENT);
                    // bindType picks the endpoint: sendBindPhoneSms for binding,
                    // sendChangePhoneSms for changing. Both send the mobile, the captcha timestamp
                    // and the captcha text.
                    if (0 == bindType) {
                        networkManager.sendBindPhoneSms(mobile, String.valueOf(captchaTimestamp), captcha, new ResponseCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                hideLoading();
                                showText("短信发送成功，请注意查收");
                                // smsSentTime must be set before startCountdown, because the first
                                // tick runs immediately (delay 0) and would skip a null time. With
                                // it set, the button shows "60s" at once.
                                smsSentTime = System.currentTimeMillis();
                                smsSent = true;
                                startCountdown();
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable throwable) {
                                hideLoading();
                                networkManager.handleError(e, throwable);
                            }
                        });
                    } else if (1 == bindType) {
                        networkManager.sendChangePhoneSms(mobile, String.valueOf(captchaTimestamp), captcha, new ResponseCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                hideLoading();
                                showText("短信发送成功，请注意查收");
                                smsSentTime = System.currentTimeMillis();
                                smsSent = true;
                                startCountdown();
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable throwable) {
                                hideLoading();
                                networkManager.handleError(e, throwable);
                                // After a failed change-phone SMS request a new captcha is loaded,
                                // which also replaces captchaTimestamp.
                                refreshCaptcha(captchaImage);
                            }
                        });
                    }

                }
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        /*
        **************************************加载个人信息头像****************************************
         */

        loadProfile();
    }

    /**
     * 加载个人信息
     */

    private void loadProfile() {
        portraitView = (ImageView) findViewById(R.id.bind_phone_portrait);
        usernameView = (TextView) findViewById(R.id.bind_phone_username);

        usernameView.setText(userName);
        ImageLoader.getInstance().displayImage(portraitUrl, portraitView);
    }

    /**
     * 提交
     */
    private void submit() {
        // Despite its name, username holds the phone number typed into phoneEdit.
        final String username = phoneEdit.getText().toString().trim();
        final String sms = smsCodeEdit.getText().toString().trim();
        if (!isValidPhone(username)) {
            showText("您输入的手机号不正确");
        } else if (checkNotEmpty(sms, "请输入验证码")) {

            showLoading(null, STYLE_TRANSPARENT);

            if (0 == bindType) {//绑定身份
                networkManager.bindPhone(token, username, sms, new ResponseCallback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        hideLoading();
                        // The new token from the response is stored before navigating. A student
                        // status of 2 opens FirstLoginActivity; any other status opens
                        // TabActivity.
                        studentManager.setToken(loginResponse);
                        showText("登录成功");
                        if (loginResponse.student.status == 2) {
                            FirstLoginActivity.start(BindPhoneActivity.this);
                        } else {
                            TabActivity.start(BindPhoneActivity.this);
                        }
                        // A JumpEvent carrying byte 0 goes out on the event bus before this screen
                        // finishes.
                        EventManager.getInstance().post(new LoginActivity.JumpEvent((byte) 0));
                        finish();
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        // Error code 100120 shows a two-button dialog whose second listener
                        // finishes this activity; every other error goes to the shared
                        // handleError.
                        if (e.code == 100120) {
                            AlertDialogHelper.showDialog(BindPhoneActivity.this, "该手机号已被绑定\n请绑定其他手机号或直接登录", "", null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, "绑定其他手机号", "登陆");
                        } else {
                            networkManager.handleError(e, throwable);
                        }
                    }
                });
            } else if (1 == bindType) {//换绑
                // The change flow sends no token. On success it shows a toast and starts
                // LoginActivity, and this activity is not finished here.
                networkManager.changePhone(username, sms, new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        showText("更换成功");
                        LoginActivity.start(BindPhoneActivity.this);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        networkManager.handleError(e, throwable);
                    }
                });
            }

        }
    }

    private boolean isValidPhone(String phone) {
        // Only the trimmed length is checked, so "13800000000" passes and "1380000" fails, with no
        // digit check.
        return !phone.isEmpty() && phone.trim().length() == 11;
    }

    private boolean checkNotEmpty(String value, String message) {
        // StringUtils.isEmpty is true for null or "", so either case shows the message and returns
        // false. Whitespace-only input counts as non-empty, but callers trim first.
        if (StringUtils.isEmpty(value)) {
            showText(message);
            return false;
        } else {
            return true;
        }
    }

    /*
    **********************************************验证码逻辑********************************************************
     */

    /**
     * 重拍图片验证码
     */
    private void refreshCaptcha(ImageView captchaImageIv) {
        // Every refresh replaces the timestamp, so the SMS request always refers to the most
        // recently requested image.
        captchaTimestamp = System.currentTimeMillis();
        ImageLoader.getInstance().loadImage(networkManager.getCaptchaUrl(captchaTimestamp), captchaImageIv);
    }

    private void startCountdown() {
        // The task fires at once and then every 1000 ms on the Timer's own thread. It only posts
        // work to the Handler, because views must be changed on the UI thread.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                if (smsSentTime != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check is repeated because another runnable queued earlier may
                            // have ended the countdown in between.
                            if (smsSentTime == null) return;
                            // If the field was cleared between scheduling and running this
                            // runnable, the countdown has already finished, so do nothing.
                            long elapsedSeconds = (System.currentTimeMillis() - smsSentTime) / 1000;
                            // Example: at 15.4 s after sending, elapsedSeconds is 15 and the
                            // button reads "45s". At 61 s the else branch runs.
                            if (elapsedSeconds <= countdownSeconds) {
                                smsButton.setText(Long.toString(countdownSeconds - elapsedSeconds) + "s");
                                smsButton.setClickable(false);
                            } else {
                                // Nulling the time first makes any runnables still queued return
                                // early. Then the timer is cancelled and the button is re-enabled
                                // as "重新获取".
                                smsSentTime = null;
                                stopCountdown();
                                smsButton.setText("重新获取");
                                smsButton.setClickable(true);
                            }
                        }
                    });
                }
            }
        };
        countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
    }

    private void stopCountdown() {
        // Null checks and nulling make repeated calls harmless, such as onDestroy after the
        // countdown already ended.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

}
