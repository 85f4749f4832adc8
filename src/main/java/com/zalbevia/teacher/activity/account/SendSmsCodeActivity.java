/*
 * Shows the SMS verification-code screen for three flows chosen by an intent extra: logging in
 * with a code, recovering a password, or changing one. onCreate reads the flow and phone number,
 * then initView shows one of two layouts and wires the code-entry views and resend buttons. Once a
 * code is fully typed, the login flow calls fastLogin and routes onward, while the other two flows
 * verify the code with checkSmsCode and open ModifyFindPsdActivity. Resends go through
 * sendSmsCode, and the CountDownManager singleton keeps the resend cooldown running across
 * instances of this screen: one slot for login, and one shared by find and modify.
 */
package com.zalbevia.teacher.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.activity.account.CountDownManager;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.orgregister.OrgRegisterActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LoginResponse;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.teacher.view.CaptchaDialog;
import com.zalbevia.teacher.view.verifycodeview.TEVerifyCodeView;

public class SendSmsCodeActivity extends BaseActivity {
    /**
     * Created once in initView and handed to CountDownManager on every start or resume of a
     * countdown. Its callbacks update whichever resend button belongs to the current flow.
     */
    private CountDownManager.OnCountDownListener onCountDownListener;
    /**
     * Holds one of TYPE_LOGIN, TYPE_FIND or TYPE_MODIFY. It decides the visible layout, which
     * request sendSmsCode makes, and what a completed code triggers.
     */
    private int sendSmsCodeType=0;
    public static final int TYPE_LOGIN=0;//短信登陆
    public static final int TYPE_FIND=1;//找回密码
    public static final int TYPE_MODIFY=2;//修改密码

    public static final String TYPE_INTENT="type_intent";
    public static final String MOBILE_INTENT="mobile_intent";
    public static final String ISSEND_INTENT="issend_intent";

    private ImageView back_iv,login_icon_iv;
    private TextView title_tv,psw_login_tv,login_find_type_title_tv,resend_sms_code_tv,sms_code_tip_tv
            ,modify_sms_code_tip_tv,modify_resend_sms_code_tv;
    private LinearLayout login_find_type_ll,modify_type_ll;
    private TEVerifyCodeView login_find_type_vcv,modify_type_vcv;
    /**
     * Phone number from the intent. It is shown in the tip text and sent with every request on
     * this screen.
     */
    private String mobile;
    private int countDownType;//0:验证码登录  1:找回/修改密码
    /**
     * Opens the screen on top of the caller's stack, so the back arrow returns to the caller.
     */
    public static void start(Context context, int sendSmsCodeType,String mobile){
        Intent intent = new Intent(context,SendSmsCodeActivity.class);
        intent.putExtra(TYPE_INTENT,sendSmsCodeType);
        intent.putExtra(MOBILE_INTENT,mobile);
        context.startActivity(intent);
    }
    /**
     * Same extras as start, but FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK empties the current task
     * first, so this screen becomes its root and back leaves the app.
     */
    public static void startNoBack(Context context, int sendSmsCodeType,String mobile){
        Intent intent = new Intent(context,SendSmsCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TYPE_INTENT,sendSmsCodeType);
        intent.putExtra(MOBILE_INTENT,mobile);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_send_sms_code);
        Intent intent = getIntent();
        // A missing type extra falls back to the login flow.
        sendSmsCodeType = intent.getIntExtra(TYPE_INTENT,TYPE_LOGIN);
        mobile = intent.getStringExtra(MOBILE_INTENT);
        // Maps the flow to a CountDownManager slot. Find and modify both map to 1, so a cooldown
        // started in one is still running when the other opens; login uses 0.
        countDownType = sendSmsCodeType!=TYPE_LOGIN?1:0;
        initView();
        KeyboardUtils.showSoftInput(this);
    }

    private void initView() {
        login_icon_iv=findViewById(R.id.login_icon_iv);
        sms_code_tip_tv=findViewById(R.id.sms_code_tip_tv);
        login_find_type_vcv=findViewById(R.id.login_find_type_vcv);
        resend_sms_code_tv=findViewById(R.id.resend_sms_code_tv);
        psw_login_tv=findViewById(R.id.psw_login_tv);
        login_find_type_ll=findViewById(R.id.login_find_type_ll);
        modify_sms_code_tip_tv=findViewById(R.id.modify_sms_code_tip_tv);
        modify_type_vcv=findViewById(R.id.modify_type_vcv);
        modify_resend_sms_code_tv=findViewById(R.id.modify_resend_sms_code_tv);
        modify_type_ll=findViewById(R.id.modify_type_ll);
        back_iv = findViewById(R.id.back_iv);
        title_tv = findViewById(R.id.title_tv);
        login_find_type_title_tv=findViewById(R.id.login_find_type_title_tv);
        // The login and find flows share login_find_type_ll and differ only in the icon, title and
        // password-login link. Modify uses its own row, with its own code view and resend button.
        switch (sendSmsCodeType){
            case TYPE_LOGIN:
                login_find_type_ll.setVisibility(View.VISIBLE);
                modify_type_ll.setVisibility(View.GONE);
                login_icon_iv.setVisibility(View.VISIBLE);
                login_find_type_title_tv.setText(Utils.getApp().getString(R.string.te_string_id265));
                psw_login_tv.setVisibility(View.VISIBLE);
                title_tv.setVisibility(View.GONE);
                sms_code_tip_tv.setText(Utils.getApp().getString(R.string.te_string_id266)+mobile);
                break;
            case TYPE_FIND:
                login_find_type_ll.setVisibility(View.VISIBLE);
                modify_type_ll.setVisibility(View.GONE);
                login_icon_iv.setVisibility(View.INVISIBLE);
                login_find_type_title_tv.setText(Utils.getApp().getString(R.string.te_string_id268));
                psw_login_tv.setVisibility(View.GONE);
                title_tv.setVisibility(View.GONE);
                sms_code_tip_tv.setText(Utils.getApp().getString(R.string.te_string_id266)+mobile);
                break;
            // Only the two containers and the title are toggled here. The icon and password-login
            // views keep their layout defaults.
            case TYPE_MODIFY:
                login_find_type_ll.setVisibility(View.GONE);
                modify_type_ll.setVisibility(View.VISIBLE);
                title_tv.setVisibility(View.VISIBLE);
                modify_sms_code_tip_tv.setText(Utils.getApp().getString(R.string.te_string_id266)
                        +mobile);
                break;
        }
        login_icon_iv.setImageDrawable(GlobalSettingManager.getOrgIcon());
        // Used by both login and find, so it branches: login signs in directly, while find only
        // verifies the code before moving on.
        login_find_type_vcv.setInputCompleteListener(new TEVerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String code) {
                KeyboardUtils.hideSoftInput(mActivity);
                if(sendSmsCodeType==TYPE_LOGIN){
                    smsCodeLogin(code);
                }else {
                    checkSmsCode(code);
                }
            }
        });
        // The modify row's code view always goes to verification, because sendSmsCodeType is
        // TYPE_MODIFY whenever this row is visible.
        modify_type_vcv.setInputCompleteListener(new TEVerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String code) {
                KeyboardUtils.hideSoftInput(mActivity);
                checkSmsCode(code);
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
                finish();
            }
        });
        // The button is disabled before the request so it cannot fire twice. It is enabled again
        // by a failed send or by the countdown's onFinished.
        resend_sms_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend_sms_code_tv.setEnabled(false);
                sendSmsCode();
            }
        });
        modify_resend_sms_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify_resend_sms_code_tv.setEnabled(false);
                sendSmsCode();
            }
        });
        // Login-flow link that switches to password login through
        // LoginPasswordActivity.StartClearTop.
        psw_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPasswordActivity.StartClearTop(mActivity);
            }
        });
        // Both resend buttons start disabled. From here, only onFinished or a failed send in
        // sendSmsCode enables them.
        resend_sms_code_tv.setEnabled(false);
        modify_resend_sms_code_tv.setEnabled(false);
        onCountDownListener = new CountDownManager.OnCountDownListener() {
            @Override
            public void onTickStart() {

            }

            @Override
            public void onTick(int interval) {
                if(sendSmsCodeType==TYPE_MODIFY){
                    modify_resend_sms_code_tv.setEnabled(false);
                    modify_resend_sms_code_tv.setText(String.format(Utils.getApp().getString(R.string.te_string_id270),interval));
                    modify_resend_sms_code_tv.setTextColor(getResources().getColor(R.color.te_black_b));
                }else {
                    resend_sms_code_tv.setEnabled(false);
                    resend_sms_code_tv.setText(String.format(Utils.getApp().getString(R.string.te_string_id270),interval));
                    resend_sms_code_tv.setTextColor(getResources().getColor(R.color.te_black_b));
                }
            }
            @Override
            public void onFinished() {
                if(sendSmsCodeType==TYPE_MODIFY){
                    modify_resend_sms_code_tv.setTextColor(getResources().getColor(R.color.te_blue_c));
                    modify_resend_sms_code_tv.setEnabled(true);
                    modify_resend_sms_code_tv.setText(Utils.getApp().getString(R.string.te_string_id272));
                }else {
                    resend_sms_code_tv.setTextColor(getResources().getColor(R.color.te_blue_c));
                    resend_sms_code_tv.setEnabled(true);
                    resend_sms_code_tv.setText(Utils.getApp().getString(R.string.te_string_id272));
                }
            }
        };
        // CountDownManager outlives this activity, so reopening the screen within the cooldown
        // picks up the countdown already under way.
        if(CountDownManager.getInstance().isCountingDown(countDownType)){
            //倒计时 继续
            onCountDownListener.onTick(CountDownManager.getInstance().getLastSecond(countDownType));
            //重新设置
            CountDownManager.getInstance().setOnCountDownListener(onCountDownListener,countDownType);
        }
    }
    /**
     * Length passed to startCountDown for every countdown this screen starts, whether after a
     * successful send or after the captcha dialog succeeds.
     */
    private static final int COUNT_DOWN=60;
    /**
     * Requests a new code through the endpoint for the current flow. It shows a loading overlay
     * until either callback hides it, then starts the countdown on success or re-enables the
     * button on failure.
     */
    private void sendSmsCode() {
        showLoading(null, STYLE_TRANSPARENT);
        switch (sendSmsCodeType){
            case TYPE_LOGIN:
                networkManager.sendSmsCodeForSMSLogin(mobile, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        // The countdown starts only after the server accepts the send, so the
                        // button stays disabled without a countdown while the request is in
                        // flight.
                        CountDownManager.getInstance().startCountDown(COUNT_DOWN,onCountDownListener,countDownType);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable error) {
                        hideLoading();
                        // The login flow only ever uses resend_sms_code_tv, so no branch on the
                        // type is needed here.
                        resend_sms_code_tv.setEnabled(true);
                        networkManager.handleNetworkFailure(e,error);
                        // After the generic failure handling, error code 100013 opens
                        // CaptchaDialog for this number. Its success callback starts the countdown
                        // without calling sendSmsCode again.
                        if(e.code==100013){
                            CaptchaDialog.showDialog(getSupportFragmentManager(),mobile, (byte) 0)
                                    .setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            CountDownManager.getInstance().startCountDown(COUNT_DOWN,
                                                    onCountDownListener,countDownType);
                                        }
                                    });
                        }

                    }
                });
                break;
            case TYPE_FIND:
            // Find and modify share the change-password send endpoint and the countdown slot. They
            // differ only in which button is re-enabled and in the byte given to CaptchaDialog.
            case TYPE_MODIFY:
                networkManager.sendSmsCodeForChangePassword(mobile, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        CountDownManager.getInstance().startCountDown(COUNT_DOWN,onCountDownListener,countDownType);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable error) {
                        hideLoading();
                        // Enable the button of the visible layout: modify has its own row, find
                        // uses resend_sms_code_tv.
                        if(sendSmsCodeType==TYPE_MODIFY){
                            modify_resend_sms_code_tv.setEnabled(true);
                        }else {
                            resend_sms_code_tv.setEnabled(true);
                        }
                        networkManager.handleNetworkFailure(e,error);
                        if(e.code==100013){
							// The byte passed to CaptchaDialog depends on the flow: 2 for modify
							// and 1 for find, while the login branch above passes 0.
							byte v = (byte)(sendSmsCodeType==TYPE_MODIFY?2:1);
							 CaptchaDialog.showDialog(getSupportFragmentManager(),mobile,v)
                                    .setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            CountDownManager.getInstance().startCountDown(COUNT_DOWN,
                                                    onCountDownListener,countDownType);
                                        }
                                    });
                        }
                    }
                });
                break;
        }
    }


    /**
     * 验证码登录
     */
    private void smsCodeLogin(String code) {
        showLoading(null,STYLE_TRANSPARENT);
        // Sends the number and the typed code together. The loading overlay is hidden first in
        // both callbacks.
        networkManager.fastLogin(mobile, code, new RequestListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                hideLoading();
                // A teacher in no organisation registers one first: the login only lasts for this
                // process until OrgRegisterActivity commits it.
                if (response.teacher.organizationTeacher == null) {
                    teacherManager.setTempToken(response);
                    OrgRegisterActivity.start(mActivity, response);
                    finish();
                    return;
                }
                // For a teacher who already has an organisation, the token is stored through
                // setToken before the next screen opens.
                teacherManager.setToken(response);
                showText(Utils.getApp().getString(R.string.te_string_id123));
                Teacher teacher = response.teacher;
                if(teacher.status == 2){//info is not complete
                    PersonalInformationActivity.startNoBack(mActivity,teacher.mobile,teacher.name
                            ,teacher.portraitUrl,teacher.sex,teacher.birthday, teacher.alias);

                }else {
                    // Both branches use a startNoBack launcher, and finish() follows, so this
                    // screen is not left behind either way.
                    TabActivity.startNoBack(mActivity);
                }
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(e,error);
            }
        });
    }

    /**
     * 校验验证码
     * @param s
     */
    private void checkSmsCode(String s) {
        showLoading(null,STYLE_TRANSPARENT);
        // Only validates the code for this number. It does not finish, so backing out of the next
        // screen returns here.
        networkManager.checkSmsCode(mobile, s, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // ModifyFindPsdActivity receives 1 for find and 0 for modify, along with the
                // number and the code verified here.
                if(sendSmsCodeType==TYPE_FIND){
                    ModifyFindPsdActivity.start(mActivity,1,mobile,s);
                }else {
                    ModifyFindPsdActivity.start(mActivity,0,mobile,s);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(e,error);
            }
        });
    }
}
