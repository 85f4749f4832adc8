/*
 * Runs a two-page flow for registering or resetting a password by phone. The first page takes a
 * phone number and an image captcha and requests an SMS code; the second takes that code and a new
 * password and submits them. The mode extra passed to start sets the title and chooses which
 * network calls are made, and any mode other than REGISTER follows the reset path. One timestamp
 * per activity is used both to load the captcha image and to request the SMS code. A one-second
 * timer, running between onResume and onPause, turns the resend button into a countdown after each
 * successful send.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.account.LoginPasswordActivity;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class RegOrForgetPwdActivity extends BaseActivity2 {

    /**
     * Launch mode read from the intent. "REGISTER" selects the registration calls; every other
     * value uses the password-reset calls.
     */
    private String mode;
    private Timer timer;
    private TimerTask timerTask;

    private EditText phoneInput;
    private EditText captchaInput;
    private EditText smsInput;
    private EditText passwordInput;
    private Button resendButton;
    private Handler handler;
    private CustomViewPager viewPager;

    private String phone;
    private String captchaCode;
    private String smsCode;
    private String password;

    /**
     * Set once in onCreate and passed both to the captcha URL and to the SMS request, so every
     * captcha reload in this activity uses the same value.
     */
    private Long timestamp;

    /**
     * Time of the last successful SMS send, or null when no countdown is running. It is volatile
     * because timer-thread ticks read it while UI code sets and clears it.
     */
    private volatile Long lastSendTime;
    private final static Long countdownSeconds = 60L;

    /**
     * The mode is stored under the same extra key that onCreate reads back.
     */
    public static void start(Context context, String mode) {
        Intent intent = new Intent(context, RegOrForgetPwdActivity.class);
        intent.putExtra("INTENT_RGISTER_OR_FORGET_PASSWORD", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regorforgetpwd);
        handler = new Handler();
        mode = getIntent().getStringExtra("INTENT_RGISTER_OR_FORGET_PASSWORD");
        timestamp = System.currentTimeMillis();
        // On the SMS page, back returns to the captcha page instead of closing the activity. It
        // loads a fresh captcha image and clears the password, the same as the resend button.
        addBackBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    viewPager.setCurrentItem(0, true);
                    // 加载验证码
                    ImageView imgCaptcha = (ImageView) findViewById(R.id.item_regpic_captchaimg);
                    loadCaptcha(imgCaptcha);
                    passwordInput.setText("");
                }
            }
        });
        if (mode.equals("REGISTER")) {
            setTitle("注册");
        } else if (mode.equals("FORGET_PASSWORD")) {
            setTitle("找回密码");
        } else {
            setTitle("修改密码");
        }

        // Swiping is disabled, so pages change only through the setCurrentItem calls made after a
        // successful send or on back and resend.
        viewPager = (CustomViewPager) findViewById(R.id.register_viewpager);
        viewPager.setPagingEnabled(false);
        // Building the adapter inflates both pages and assigns the input and button fields, so
        // they stay null until this line runs.
        RegPagerAdapter adapter = new RegPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCountdown();
    }

    /**
     * A cancelled java.util.Timer cannot accept new tasks, so each resume builds a new timer and
     * task, and each pause throws them away.
     */
    private void startCountdown() {
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Ticks run on the timer thread. They do nothing while no send is pending and hand
                // all UI work to the main-thread handler.
                if (lastSendTime != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Read again because the value may have been cleared between the
                            // timer-thread check and the moment this runnable runs.
                            Long sentAt = lastSendTime;
                            if (sentAt == null) {
                                return;
                            }
                            // Whole seconds elapsed, rounded down. For example, a send 15.4 s ago
                            // gives 15 and the button shows "45s". It shows "0s" at 60 s; at 61 s
                            // the button re-enables and lastSendTime is reset to null.
                            Long duration = (System.currentTimeMillis() - sentAt) / 1000;
                            if (duration <= countdownSeconds) {
                                resendButton.setText(Long.toString(countdownSeconds - duration) + "s");
                                resendButton.setClickable(false);
                            } else {
                                lastSendTime = null;
                                resendButton.setText("重新获取");
                                resendButton.setClickable(true);
                            }
                        }
                    });
                }
            }
        };
        // The first tick runs immediately, then one runs every 1000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Both fields are nulled, so a second call without a start in between does nothing.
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

    /**
     * Validates the phone and captcha from the first page, then sends the request for the current
     * mode. Only success moves to the SMS page and starts the countdown. The phone is kept in a
     * field because the later submit uses it without reading the input again.
     */
    private void sendSmsCode() {
        phone = phoneInput.getText().toString().trim();
        captchaCode = captchaInput.getText().toString().trim();

        if (!isValidPhone(phone)) {
            showText("请输入正确的手机号码");
            return;
        }

        if (!checkNotEmpty(captchaCode, "请输入图片中的字符")) {
            return;
        }

        // Each callback below hides this loading view on both success and failure.
        showLoading(null, STYLE_TRANSPARENT);

        if (mode.equals("REGISTER")) {
            networkManager.sendRegisterSmsCode(phone, String.valueOf(timestamp), captchaCode, new ResponseCallback<BaseResponse>() {

                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    showText("短信发送成功，请注意查收");
                    viewPager.setCurrentItem(1, true);
                    // Setting this makes the next timer tick start the resend countdown.
                    lastSendTime = System.currentTimeMillis();
                }

                @Override
                public void onFailure(BaseException exception, Throwable rawException) {
                    hideLoading();
                    networkManager.handleError(exception, rawException);
                }
            });
        } else {
            networkManager.sendResetPasswordSmsCode(phone, String.valueOf(timestamp), captchaCode, new ResponseCallback<BaseResponse>() {

                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    showText("短信发送成功，请注意查收");
                    viewPager.setCurrentItem(1, true);
                    lastSendTime = System.currentTimeMillis();
                }

                @Override
                public void onFailure(BaseException exception, Throwable rawException) {
                    hideLoading();
                    networkManager.handleError(exception, rawException);
                }
            });
        }
    }

    /**
     * Stops at the first empty value and shows its message. Otherwise it registers or resets
     * according to the mode.
     */
    private void submitForm() {
        smsCode = smsInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (!checkNotEmpty(smsCode, "请输入短信验证码")) {
            return;
        }

        if (!checkNotEmpty(password, "请输入密码")) {
            return;
        }

        if (mode.equals("REGISTER")) {
            register();
        } else {
            resetPassword();
        }
    }

    public void register() {
        showLoading(null, STYLE_TRANSPARENT);
        // Uses the phone captured by the last sendSmsCode call, not the current text on the first
        // page.
        networkManager.register(this.phone, this.password, this.smsCode, new ResponseCallback<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse response) {
                hideLoading();
                // The login response goes to the student manager before first-login setup opens.
                // finish then removes this screen from the back stack.
                studentManager.setToken(response);
                showText("注册成功");
                FirstLoginActivity.start(RegOrForgetPwdActivity.this);
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawException) {
                hideLoading();
                networkManager.handleError(exception, rawException);
            }
        });
    }

    public void resetPassword() {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.resetPassword(phone, password, smsCode, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // A null LoginResponse is passed to setToken before the user is sent to the
                // password login screen.
                studentManager.setToken((LoginResponse) null);
                showText("修改成功，请重新登录");
                LoginPasswordActivity.start(RegOrForgetPwdActivity.this);
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawException) {
                hideLoading();
                networkManager.handleError(exception, rawException);
            }
        });
    }

    /**
     * StringUtils.isEmpty is true for both null and "", so either one shows the message and
     * returns false.
     */
    private boolean checkNotEmpty(String string, String message) {
        if (StringUtils.isEmpty(string)) {
            showText(message);
            return false;
        }
        return true;
    }

    /**
     * Accepts any value whose trimmed length is exactly 11. For example, a 10-character entry is
     * rejected. The caller passes already-trimmed text from getText, so phone is never null here.
     */
    private boolean isValidPhone(String phone) {
        if (phone.isEmpty() || phone.trim().length() != 11) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPushResponse(BasePushResponse pushResponse) {
    }

    /**
     * Holds two pre-built page views for the lifetime of the activity: page 0 is the captcha page
     * and page 1 is the SMS page. instantiateItem re-attaches the same view object and destroyItem
     * detaches it, so typed text survives page changes.
     */
    class RegPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<>();

        public RegPagerAdapter() {
            addCaptchaPage();
            addMessagePage();
        }

        private void addCaptchaPage() {
            View captchaView = LayoutInflater.from(RegOrForgetPwdActivity.this).inflate(R.layout.item_regpic, null);
            phoneInput = (EditText) captchaView.findViewById(R.id.item_regpic_phone);
            captchaInput = (EditText) captchaView.findViewById(R.id.item_regpic_captchainput);
            captchaInput.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The ACTION_DOWN check makes one Enter press send only once, because the
                    // listener also receives the key-up event. Returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        sendSmsCode();
                        return true;
                    }
                    return false;
                }
            });
            final ImageView imgCaptcha = (ImageView) captchaView.findViewById(R.id.item_regpic_captchaimg);

            // Relies on timestamp already being set, which onCreate does before it builds this
            // adapter.
            loadCaptcha(imgCaptcha);

            captchaView.findViewById(R.id.item_regpic_sendsmscode).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendSmsCode();
                }
            });

            // Tapping the image loads a new one for the same timestamp through the uncached loader
            // in loadCaptcha.
            captchaView.findViewById(R.id.item_regpic_captchaimg).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadCaptcha(imgCaptcha);
                }
            });
            // Touching an empty area of the page hides the soft keyboard and consumes the touch.
            // If hiding throws, the touch is passed on.
            captchaView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        KeyboardUtils.hideSoftInput(mActivity);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            });
            views.add(captchaView);
        }

        private void addMessagePage() {
            View messageView = LayoutInflater.from(RegOrForgetPwdActivity.this).inflate(R.layout.item_regmsg, null);
            smsInput = (EditText) messageView.findViewById(R.id.item_regmsg_captchainput);
            passwordInput = (EditText) messageView.findViewById(R.id.item_regmsg_passwd);
            passwordInput.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        submitForm();
                        return true;
                    }
                    return false;
                }
            });
            resendButton = (Button) messageView.findViewById(R.id.item_regmsg_resendsmsbtn);
            // Does not resend directly. It returns to the captcha page with a new image, and the
            // user sends again from there.
            resendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0, true);
                    // 加载验证码
                    ImageView imgCaptcha = (ImageView) findViewById(R.id.item_regpic_captchaimg);
                    loadCaptcha(imgCaptcha);
                    passwordInput.setText("");
                }
            });

            Button nextButton = (Button) messageView.findViewById(R.id.register_btn);
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });
            messageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        KeyboardUtils.hideSoftInput(mActivity);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            });
            views.add(messageView);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }
    };

    /**
     * The URL is built from the fixed timestamp, so every reload asks for the captcha under the
     * same value.
     */
    private void loadCaptcha(ImageView imgCaptcha) {
        ImageLoader.getInstance().displayImageWithoutCache(networkManager.getCaptchaUrl(timestamp), imgCaptcha);
    }
}
