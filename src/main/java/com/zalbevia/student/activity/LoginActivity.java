/*
 * Drives the student login screen, where a two-page pager offers SMS-code login on page 0 and
 * phone-plus-password login on page 1. The loginMode field follows the visible page and decides
 * what the bottom login button does. On the SMS page, a timestamped image captcha is loaded first;
 * that timestamp and the typed characters are sent to request a text code, and a one-second timer
 * then counts down on the send button through the main-thread handler. Both login paths give a
 * successful LoginResponse to studentManager, open FirstLoginActivity when the student status is 2
 * or TabActivity otherwise, and finish. A WeChat authorization request can also be sent, and a
 * JumpEvent from the event bus decides where this screen goes next.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.ViewListPagerAdapter;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.manager.AppConfig;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.utils.TextUtils;
import com.zalbevia.teacher.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds view references for both pager pages plus the filled and sent flags; the text watchers
 * keep these flags current, and the flags drive the selected and clickable state of the SMS and
 * login buttons.
 */
public class LoginActivity extends BaseActivity2 {
    /**
     * Handles a JumpEvent: type 1 opens TabActivity, type 2 opens FirstLoginActivity, and type 0
     * or any other value only closes this screen; every branch ends with finish.
     */
    @Subscribe
    public void onJumpEvent(JumpEvent event) {
        switch (event.jumpType) {
            case 0:
                this.finish();
                break;
            case 1:
                TabActivity.start(this);
                this.finish();
                break;
            case 2:
                FirstLoginActivity.start(this);
                this.finish();
                break;
            default:
                this.finish();
        }
    }

    /**
     * Starts this screen as a plain activity from any Context, without extra flags or data.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Push messages get no handling while this screen is in front.
     */
    @Override
    protected void onPushResponse(BasePushResponse basePushResponse) {
    }

    // 有些页面放在了同一个viewpager
    private ViewListPagerAdapter pagerAdapter;

    /**
     * Page index 0 is phonePage and index 1 is accountPage, matching the two values loginMode
     * takes.
     */
    private ViewPager loginPager;

    private View phonePage;
    // 帐号密码登录页
    private View accountPage;

    /**
     * Tab header for SMS login; updateTabState shows its arrow and dark text only while loginMode
     * is not 1.
     */
    private View phoneContainer;
    private ImageView phoneArrow;
    private TextView phoneText;

    /**
     * Tab header for password login; its arrow is visible and its text dark only while loginMode
     * is 1.
     */
    private View accountContainer;
    private ImageView accountArrow;
    private TextView accountText;

    // viewpager页的变量

    // 手机号
    private EditText phoneEdit;
    /**
     * Underline under the phone field: black_d while the field has text, gray_b while it is empty.
     * The other line views follow the same rule for their fields.
     */
    private View phoneLine;

    // 验证码
    private View captchaContainer;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private View captchaLine;

    // 短信验证码
    private View smsContainer;
    private EditText smsEdit;
    /**
     * Selected only while both phone and captcha have text; during a countdown its text is
     * replaced by the seconds left.
     */
    private TextView smsButton;
    private View smsLine;

    // 用户名
    private EditText accountPhoneEdit;
    private View accountPhoneLine;

    // 密码
    private EditText pwdEdit;
    private View pwdLine;

    // 底部变化
    private TextView phoneTip;
    private View wechatButton;
    /**
     * Created in initWxApi from wxAppId, so wxAppId must be read before that call.
     */
    private IWXAPI wxApi;
    private String wxAppId;

    // 底部变化
    private TextView loginButton;

    // 变量
    private int loginMode;
    /**
     * Millisecond timestamp of the latest captcha load; it is part of the captcha image URL and is
     * sent again with the SMS request, so the request names the image that was last loaded.
     */
    private Long captchaTime;
    /**
     * smsSent becomes true only after a successful SMS send and is never set back to false here;
     * the other flags mirror whether their field currently has text.
     */
    private boolean phoneFilled, captchaFilled, smsFilled, smsSent, accountPhoneFilled, pwdFilled;

    // 发短信计时用
    Timer timer;
    TimerTask timerTask;
    private static final Long countdownSeconds = 60L;// 倒计时时长
    /**
     * Null whenever no countdown is running; the tick runnable clears it once the countdown is
     * over.
     */
    private Long smsSentTime;// 发送短信时间
    /**
     * Built together with the activity on the main thread, so the runnables the timer posts here
     * run on the UI thread and may touch views.
     */
    Handler handler = new Handler();

    // 页面数组
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // wxAppId is read before initWxApi because both calls there use it, and setupListeners
        // runs last because it looks up views in the layout set here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.blue_d);

        // Starts in SMS mode, matching the pager's first page.
        this.loginMode = 0;

        this.wxAppId = AppConfig.getWxAppId(this);

        this.initWxApi();
        this.setupListeners();
    }

    /**
     * Order matters here: setupPagerAndTabs inflates phonePage and accountPage, which the next two
     * setups search. phoneTip, loginButton and wechatButton must also be assigned before the final
     * updateTabState, which writes to all three.
     */
    private void setupListeners() {

        // 整个主体布局
        this.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space in the layout closes the soft keyboard; root_inner below
                // does the same.
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });

        // 设置两个tab页和viewpager
        this.setupPagerAndTabs();

        // 图片验证码、获取验证码按钮等控件
        this.setupPhoneViews();

        // 帐号密码登录方式的控件
        this.setupAccountViews();

        // 设置底部内容
        this.phoneTip = (TextView) findViewById(R.id.login_phone_tip);
        // In SMS mode this click only rejects an empty phone field, and loginWithSms runs the full
        // checks. In password mode loginWithPassword does all of its own validation.
        this.loginButton = (TextView) findViewById(R.id.login_btn);
        // 登录按钮
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手机验证码方式
                if (loginMode == 0) {
                    if (phoneEdit.getText().toString().trim().isEmpty()) {
                        showText("请输入正确的手机号码");
                    } else {
                        loginWithSms();
                    }
                } else {
                    loginWithPassword();
                }
            }
        });

        this.findViewById(R.id.root_inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });
        // The WeChat request is sent only when the app is installed; otherwise a toast is shown
        // and nothing is sent.
        this.wechatButton = this.findViewById(R.id.login_wechat);
        this.wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测微信是否安装
                if (!wxApi.isWXAppInstalled()) {
                    showText("您还未安装微信");
                } else {
                    sendWxAuthRequest();
                }
            }
        });

        // 更新状态
        this.updateTabState();
    }

    /**
     * 设置两个tab页和viewpager
     */
    private void setupPagerAndTabs() {
        // Both pages are inflated without a parent; the adapter places them into the pager.
        LayoutInflater inflater = this.getLayoutInflater();
        //  viewpager 添加view
        this.loginPager = (ViewPager) this.findViewById(R.id.login_viewpager);
        this.phonePage = inflater.inflate(R.layout.item_login_phone, null);
        this.accountPage = inflater.inflate(R.layout.item_login_account, null);

        // The order of adding sets the page positions: phone is 0 and account is 1.
        this.pageViews.add(phonePage);
        this.pageViews.add(accountPage);
        this.pagerAdapter = new ViewListPagerAdapter(this.pageViews);
        this.loginPager.setAdapter(pagerAdapter);
        // 监听页面切换
        this.loginPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping sets loginMode straight from the page index, so position 0 means SMS
                // mode and 1 means password mode.
                loginMode = position;
                updateTabState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 两个tab页
        this.phoneContainer = this.findViewById(R.id.login_phone_container);
        this.phoneArrow = (ImageView) this.findViewById(R.id.login_phone_arrow);
        this.phoneText = (TextView) this.findViewById(R.id.login_phone_text);
        this.phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab tap sets loginMode before moving the pager. onPageSelected then writes the
                // same value again and refreshes the tab state.
                loginMode = 0;
                loginPager.setCurrentItem(0, true);
            }
        });
        this.accountContainer = this.findViewById(R.id.login_account_container);
        this.accountArrow = (ImageView) this.findViewById(R.id.login_account_arrow);
        this.accountText = (TextView) this.findViewById(R.id.login_account_text);
        this.accountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMode = 1;
                loginPager.setCurrentItem(1, true);
            }
        });
    }

    /**
     * 初始化手机页面各个view的状态和监听
     */
    private void setupPhoneViews() {
        // 手机号
        this.phoneEdit = (EditText) this.phonePage.findViewById(R.id.login_phone_edit);
        // Sets the hint of the phone field at size 12; the other input fields get the same
        // treatment.
        TextUtils.setHintSize(this.phoneEdit, "点击输入手机号", 12);
        this.phoneLine = this.phonePage.findViewById(R.id.login_phone_line);

        // 验证码
        this.captchaContainer = this.phonePage.findViewById(R.id.login_captcha_container);
        this.captchaEdit = (EditText) this.phonePage.findViewById(R.id.login_captchaword_edit);
        TextUtils.setHintSize(this.captchaEdit, "请输入右侧图片字符", 12);
        this.captchaImage = (ImageView) this.phonePage.findViewById(R.id.login_captchaimage);
        // Loads the first captcha during setup, so captchaTime has a value before the SMS button
        // can be used.
        this.loadCaptcha(this.captchaImage);
        this.captchaLine = this.phonePage.findViewById(R.id.login_captcha_line);

        // 短信验证码
        this.smsContainer = this.phonePage.findViewById(R.id.login_sms_container);
        this.smsEdit = (EditText) this.phonePage.findViewById(R.id.login_smsword_edit);
        TextUtils.setHintSize(this.smsEdit, "请输入验证码", 12);
        this.smsButton = (TextView) this.phonePage.findViewById(R.id.login_smsbtn);
        this.smsLine = this.phonePage.findViewById(R.id.login_sms_line);

        // 输入框状态变化
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // text is set in onTextChanged, which the platform calls before afterTextChanged,
                // so it holds the current content when read here; the other watchers rely on the
                // same order.
                if (StringUtils.isEmpty(this.text.toString())) {
                    phoneFilled = false;
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                } else {
                    phoneFilled = true;
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                }

                // Only the look of the SMS button changes here; its click handler checks phone and
                // captcha on its own, whatever the selected state.
                if (phoneFilled && captchaFilled) {
                    smsButton.setSelected(true);
                } else {
                    smsButton.setSelected(false);
                }
            }
        });

        this.captchaEdit.addTextChangedListener(new TextWatcher() {
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(this.text.toString())) {
                    captchaLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                    captchaFilled = false;
                } else {
                    captchaLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                    captchaFilled = true;
                }

                if (phoneFilled && captchaFilled) {
                    smsButton.setSelected(true);
                } else {
                    smsButton.setSelected(false);
                }
            }
        });

        // 验证码图枚点击刷新
        this.captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replaces captchaTime and the image, so later SMS requests refer to the
                // new image; typed characters are not cleared.
                loadCaptcha(captchaImage);
            }
        });

        // 点击发送短信
        this.smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneEdit.getText().toString().trim();
                String captcha = captchaEdit.getText().toString().trim();

                // The SMS request goes out only if the phone is exactly 11 characters and the
                // captcha field is not empty, and it carries captchaTime as a decimal string.
                if (!isValidPhone(phone)) {
                    showText("您输入的手机号不正确");
                } else if (checkNotEmpty(captcha, "请输入图片中的字符")) {
                    showLoading(null, STYLE_NORMAL);
                    networkManager.sendLoginSms(phone, String.valueOf(captchaTime),
                            captcha, new ResponseCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse response) {
                                    hideLoading();
                                    showText("短信发送成功，请注意查收");
                                    // The send time is stored before startCountdown, because every
                                    // tick measures elapsed seconds from it; smsSent is what later
                                    // lets the SMS watcher enable the login button.
                                    smsSentTime = System.currentTimeMillis();
                                    smsSent = true;
                                    startCountdown();
                                }

                                @Override
                                public void onFailure(BaseException e, Throwable t) {
                                    hideLoading();
                                    networkManager.handleError(e, t);
                                }
                            });
                }
            }
        });

        // 键盘完成键，相当于点击登录
        this.smsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done key logs in the same way as the button, and returning false
                // still lets the editor do its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginWithSms();
                }
                return false;
            }
        });

        // 短信验证码输入内容监听
        this.smsEdit.addTextChangedListener(new TextWatcher() {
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
                    smsFilled = false;
                    smsLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                } else {
                    smsFilled = true;
                    smsLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                }

                // The login button becomes selected and clickable only when a code is typed and an
                // SMS has been sent successfully since this screen opened; clearing the code field
                // makes it unclickable again.
                if (smsFilled && smsSent) {
                    loginButton.setSelected(true);
                    loginButton.setClickable(true);
                } else {
                    loginButton.setSelected(false);
                    loginButton.setClickable(false);
                }
            }
        });

        // 拦截回车键的按下事件
        this.smsButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Consumes the Enter key-down on the SMS button; key-up events and all other keys
                // return false and pass on as usual.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 初始化账号页的view和监听
     */
    private void setupAccountViews() {
        //用户名输入框监听
        this.accountPhoneEdit = (EditText) this.accountPage.findViewById(R.id.login_account_phone_edit);
        TextUtils.setHintSize(this.accountPhoneEdit, "点击输入手机号", 12);
        this.accountPhoneLine = this.accountPage.findViewById(R.id.login_account_phone_line);
        this.accountPhoneEdit.addTextChangedListener(new TextWatcher() {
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
                // 用户名是否有输入
                accountPhoneFilled = !StringUtils.isEmpty(text.toString());
                if (accountPhoneFilled) {
                    accountPhoneLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                } else {
                    accountPhoneLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                }

                // 登录按钮是否可以点
                if (accountPhoneFilled && pwdFilled) {
                    loginButton.setSelected(true);
                } else {
                    loginButton.setSelected(false);
                }
            }
        });

        // 密码输入框
        this.pwdEdit = (EditText) this.accountPage.findViewById(R.id.login_account_pwd_edit);
        TextUtils.setHintSize(this.pwdEdit, "点击输入密码", 12);
        this.pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done key on the password field submits just like tapping the login button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginWithPassword();
                }
                return false;
            }
        });
        this.pwdLine = this.accountPage.findViewById(R.id.login_account_pwd_line);
        this.pwdEdit.addTextChangedListener(new TextWatcher() {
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
                // 密码是否有输入
                if (StringUtils.isEmpty(text.toString())) {
                    pwdFilled = false;
                    pwdLine.setBackgroundColor(getResources().getColor(R.color.gray_b));
                } else {
                    pwdFilled = true;
                    pwdLine.setBackgroundColor(getResources().getColor(R.color.black_d));
                }

                // 登录按钮是否可以点
                if (accountPhoneFilled && pwdFilled) {
                    loginButton.setSelected(true);
                } else {
                    loginButton.setSelected(false);
                }
            }
        });

        ((TextView) this.accountPage.findViewById(R.id.login_forget_pwd_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到忘记密码
                RegOrForgetPwdActivity.start(LoginActivity.this, "FORGET_PASSWORD");
            }
        });
    }

    /**
     * 更新底部状态
     */
    private void updateTabState() {
        // Mode 1 hides the phone tip and the WeChat button and forces the login button clickable,
        // which the SMS watcher may have turned off. Any other mode shows the SMS tab and leaves
        // the button's clickability unchanged.
        if (this.loginMode == 1) {
            //选中账号密码
            this.phoneText.setTextColor(this.getResources().getColor(R.color.black_b));
            this.phoneArrow.setVisibility(View.GONE);
            this.accountText.setTextColor(this.getResources().getColor(R.color.black_d));
            this.accountArrow.setVisibility(View.VISIBLE);

            this.phoneTip.setVisibility(View.GONE);
            this.wechatButton.setVisibility(View.GONE);
            this.loginButton.setClickable(true);
        } else {
            //选中手机验证码
            this.phoneText.setTextColor(this.getResources().getColor(R.color.black_d));
            this.phoneArrow.setVisibility(View.VISIBLE);
            this.accountText.setTextColor(this.getResources().getColor(R.color.black_b));
            this.accountArrow.setVisibility(View.GONE);

            this.phoneTip.setVisibility(View.VISIBLE);
            this.wechatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 载入图片验证码
     */
    private void loadCaptcha(ImageView imageView) {
        // The new timestamp goes into the image URL and is kept in captchaTime, so the next SMS
        // request sends the value of the image on screen.
        this.captchaTime = System.currentTimeMillis();
        ImageLoader.getInstance().display(networkManager.getCaptchaUrl(captchaTime), imageView);
    }

    /**
     * 用户名和密码登录
     */
    private void loginWithPassword() {
        // Closes the keyboard first, so toasts and the loading view are not covered.
        KeyboardUtils.hideSoftInput(mActivity);
        String phone = this.accountPhoneEdit.getText().toString().trim();
        // The password is trimmed as well, so surrounding spaces are dropped and a password made
        // only of spaces counts as empty.
        String pwd = this.pwdEdit.getText().toString().trim();
        if (!isValidPhone(phone)) {
            showText("请输入正确的手机号码");
        } else if (pwd.isEmpty()) {
            showText("请输入密码");
        } else {
            showLoading(null, STYLE_NORMAL);
            networkManager.loginByPassword(phone, pwd, new ResponseCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    hideLoading();
                    // 登录成功后处理,保存用户信息
                    studentManager.setToken(response);
                    showText("登录成功");
                    // 区分首次和非首次登录
                    if (response.student.status == 2) {
                        FirstLoginActivity.startNewTask(LoginActivity.this);
                    } else {
                        TabActivity.startNewTask(LoginActivity.this);
                    }
                    // 结束acitvity
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    networkManager.handleError(e, t);
                }
            });

        }
    }

    /**
     * 手机验证码登录
     */
    private void loginWithSms() {
        // Reached from the login button and from the done key, so it validates again here; it
        // checks the phone length and that the code is not empty, but not whether an SMS was sent.
        final String phone = phoneEdit.getText().toString().trim();
        final String smsCode = smsEdit.getText().toString().trim();

        if (!isValidPhone(phone)) {
            showText("您输入的手机号不正确");
        } else if (checkNotEmpty(smsCode, "请输入验证码")) {
            showLoading(null, STYLE_NORMAL);
            networkManager.loginBySms(phone, smsCode, new ResponseCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    // 登录成功后处理
                    hideLoading();
                    // 保存用户信息
                    studentManager.setToken(response);
                    showText("登录成功");
                    // 区分首次和非首次登录
                    if (response.student.status == 2) {
                        FirstLoginActivity.startNewTask(LoginActivity.this);
                    } else {
                        TabActivity.startNewTask(LoginActivity.this);
                    }
                    // 结束acitvity
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    networkManager.handleError(e, t);
                }
            });
        }
    }

    /**
     * 检查手机号码
     */
    private boolean isValidPhone(String phone) {
        // Only the length is checked: any 11 characters after trimming pass, so "12345678901" is
        // valid and the 10-character "1234567890" is not.
        if (phone.isEmpty() || phone.trim().length() != 11) {
            return false;
        }

        return true;
    }

    /**
     * 判断是否为空，为空则给个toast
     */
    private boolean checkNotEmpty(String text, String checkWording) {
        // Returns true for a non-empty text; for null or "" it shows checkWording as a toast and
        // returns false, so callers continue only on true.
        if (StringUtils.isEmpty(text)) {
            showText(checkWording);
            return false;
        }

        return true;
    }

    /**
     * 开始计时
     */
    private void startCountdown() {
        // The Timer runs its task on its own background thread, first at once and then about every
        // 1000 ms; views are changed only inside the runnable posted to handler.
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // Nothing is posted once smsSentTime is null, so stray ticks after the end of a
                // countdown do no work.
                if (null != smsSentTime) {
                    // call handler to set button text
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later on the main thread, and smsSentTime may have been cleared
                            // in the meantime: the countdown has then finished, so do nothing.
                            if (null == smsSentTime) {
                                return;
                            }

                            // Whole seconds are used, rounded down: after 15400 ms elapsed is 15
                            // and the button shows "45s"; at 60999 ms it shows "0s"; at 61000 ms,
                            // 61 is above 60 and the countdown stops.
                            long secondsElapsed = (System.currentTimeMillis() - smsSentTime) / 1000;
                            if (secondsElapsed > countdownSeconds) {
                                // Cleared before stopping, so runnables that were already posted
                                // return early and do not overwrite the reset button text.
                                smsSentTime = null;
                                // to stop a timer
                                stopCountdown();
                                smsButton.setText("重新获取");
                                smsButton.setClickable(true);
                            } else {
                                smsButton.setText(Long.toString(countdownSeconds - secondsElapsed) + "s");
                                smsButton.setClickable(false);
                            }
                        }
                    });
                }
            }
        };

        // Period of 1000 ms with no initial delay, so the first countdown text appears right away.
        this.timer.scheduleAtFixedRate(this.timerTask, 0, 1000);
    }

    /**
     * 停止计时
     */
    private void stopCountdown() {
        // The null checks and resets let this run more than once; the Timer and its task are both
        // cancelled and dropped.
        if (null != timer) {
            this.timer.cancel();
            timer = null;
        }

        if (null != timerTask) {
            this.timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 初始化微信信息
     */
    private void initWxApi() {
        // Creates the API with signature checking switched on and registers the app id, which the
        // client needs before sendReq is used.
        this.wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        this.wxApi.registerApp(wxAppId);
    }

    /**
     * 发送微信请求
     */
    private void sendWxAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for user-profile authorization, and state is a fixed
        // string sent with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_ttlx";

        wxApi.sendReq(req);

        // Debug log under the tag "test" that re-reads the app id from AppConfig instead of using
        // wxAppId.
        Log.d("test", "sendWxAuthRequest: " + AppConfig.getWxAppId(this));
    }

    /**
     * Event consumed by onJumpEvent; only jumpType is read in this class, and it is stored as a
     * byte.
     */
    public static class JumpEvent extends Events.BaseEvent {
        public byte jumpType;
        public String text;
        public Student student;

        /**
         * Sets only jumpType; text and student stay null until a caller assigns them.
         */
        public JumpEvent(byte result) {
            this.jumpType = result;
        }
    }
}
