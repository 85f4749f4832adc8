/*
 * Screen where the user enters an SMS verification code sent to a phone number passed in the
 * launching Intent, in one of three modes: code login, password recovery or password change. The
 * mode read in onCreate decides which of two layouts and code views is shown, which endpoint a
 * resend calls, and where a complete code goes. Login codes go to fastLogin; the other modes go to
 * checkSmsCode and then ModifyFindPsdActivity. The resend buttons follow a countdown kept by
 * CountDownManager in a slot per mode, so a countdown started on an earlier visit is picked up
 * again at the end of initView. onCreate never sends a code itself; sendSmsCode runs only from the
 * two resend buttons.
 */
package com.zalbevia.student.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.view.CaptchaDialog;
import com.zalbevia.student.view.verifycodeview.VerifyCodeView;

public class SendSmsCodeActivity extends BaseActivity {

    /**
     * Mode values carried in TYPE_INTENT. They pick the layout, the send endpoint, the captcha
     * type byte and the follow-up screen.
     */
    public static final int TYPE_LOGIN=0;
    public static final int TYPE_FIND = 1;
    public static final int TYPE_MODIFY = 2;
    /**
     * Extra keys written by start and startNoBack and read back in onCreate.
     */
    public static final String TYPE_INTENT="type_intent";
    public static final  String MOBILE_INTENT="mobile_intent";

    /**
     * Views for the login and find modes, which share one code entry and one resend button.
     */
    private ImageView login_icon_iv;
    private TextView sms_code_tip_tv;
    private VerifyCodeView login_find_type_vcv;
    private TextView resend_sms_code_tv;
    private TextView psw_login_tv;

    /**
     * Views for the modify mode, which has its own tip, code view and resend button in a separate
     * layout.
     */
    private LinearLayout login_find_type_ll;
    private TextView modify_sms_code_tip_tv;
    private VerifyCodeView modify_type_vcv;
    private TextView modify_resend_sms_code_tv;
    private LinearLayout modify_type_ll;
    private ImageView back_iv;
    private TextView title_tv;
    private TextView login_find_type_title_tv;



    private String mobile;
    /**
     * Built once in initView and handed to CountDownManager each time a countdown starts or is
     * resumed. It only writes to the resend button of the current mode.
     */
    private CountDownManager.OnCountDownListener onCountDownListener;
    /**
     * Set once in onCreate and passed to every CountDownManager call on this screen.
     */
    private int countDownType;
    //0-SMS_LOGIN
    private int sendSmsCodeType=0;



    /**
     * Launches on top of the current task, so back returns to the caller. Neither extra is checked
     * here.
     */
    public static void start(Context context,int type,String mobile){
        Intent intent=new Intent(context,SendSmsCodeActivity.class);
        intent.putExtra(TYPE_INTENT,type);
        intent.putExtra(MOBILE_INTENT,mobile);
        context.startActivity(intent);
    }

    /**
     * Clears the current task and makes this screen its new root, so back cannot return to earlier
     * screens.
     */
    public static void startNoBack(Context context,int type,String mobile){
        Intent intent=new Intent(context,SendSmsCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TYPE_INTENT,type);
        intent.putExtra(MOBILE_INTENT,mobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_code);

        final Intent intent=getIntent();
        // A missing type extra gives 0, which is TYPE_LOGIN.
        sendSmsCodeType=intent.getIntExtra(TYPE_INTENT,0);
        mobile=intent.getStringExtra(MOBILE_INTENT);
        // login uses its own countdown slot, find and modify share the other one
        countDownType=sendSmsCodeType==TYPE_LOGIN? 0 : 1;
        initView();
        // Opens the keyboard right away so the code can be typed without first tapping the code
        // view.
        KeyboardUtils.showSoftInput(this);
    }

    private void initView(){
        login_icon_iv=(ImageView)findViewById(R.id.login_icon_iv);
        sms_code_tip_tv=(TextView)findViewById(R.id.sms_code_tip_tv);
        login_find_type_vcv=(VerifyCodeView)findViewById(R.id.login_find_type_vcv);
        resend_sms_code_tv=(TextView)findViewById(R.id.resend_sms_code_tv);
        psw_login_tv=(TextView)findViewById(R.id.psw_login_tv);

        login_find_type_ll=(LinearLayout)findViewById(R.id.login_find_type_ll);
        login_find_type_title_tv=(TextView)findViewById(R.id.login_find_type_title_tv);
        modify_sms_code_tip_tv=(TextView)findViewById(R.id.modify_sms_code_tip_tv);
        modify_type_vcv=(VerifyCodeView)findViewById(R.id.modify_type_vcv);
        modify_resend_sms_code_tv=(TextView)findViewById(R.id.modify_resend_sms_code_tv);
        modify_type_ll=(LinearLayout)findViewById(R.id.modify_type_ll);
        back_iv=(ImageView)findViewById(R.id.back_iv);
        title_tv=(TextView)findViewById(R.id.title_tv);

        // Login and find share one layout and differ in title text, icon visibility and the
        // password-login link. Modify switches to the other layout and shows the top title. Each
        // tip is a fixed string resource followed by the mobile number as given.
        switch (sendSmsCodeType){
            case TYPE_LOGIN:
                login_find_type_ll.setVisibility(View.VISIBLE);
                modify_type_ll.setVisibility(View.GONE);
                login_icon_iv.setVisibility(View.VISIBLE);
                login_find_type_title_tv.setText(Utils.getApp().getString(R.string.st_string_id289));
                psw_login_tv.setVisibility(View.VISIBLE);
                title_tv.setVisibility(View.GONE);
                sms_code_tip_tv.setText(Utils.getApp().getString(R.string.st_string_id290)+mobile);
                break;
            case TYPE_FIND:
                login_find_type_ll.setVisibility(View.VISIBLE);
                modify_type_ll.setVisibility(View.GONE);
                login_icon_iv.setVisibility(View.INVISIBLE);
                login_find_type_title_tv.setText(Utils.getApp().getString(R.string.st_string_id293));
                psw_login_tv.setVisibility(View.GONE);
                title_tv.setVisibility(View.GONE);
                sms_code_tip_tv.setText(Utils.getApp().getString(R.string.st_string_id290)+mobile);
                break;
            case TYPE_MODIFY:
                login_find_type_ll.setVisibility(View.GONE);
                modify_type_ll.setVisibility(View.VISIBLE);
                title_tv.setVisibility(View.VISIBLE);
                modify_sms_code_tip_tv.setText(Utils.getApp().getString(R.string.st_string_id290)+mobile);
                break;
            default:
                break;
        }

        login_icon_iv.setImageDrawable(GlobalSettingManager.getOrgIcon());

        // Fires once the code view is full. In login mode the code logs in directly; in find mode
        // it is only verified before the password screen opens.
        login_find_type_vcv.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String verifyCode) {

                KeyboardUtils.hideSoftInput(mActivity);
                if(sendSmsCodeType==TYPE_LOGIN){
                    smsCodeLogin(verifyCode);
                }else {
                    checkSmsCode(verifyCode);
                }

            }
        });
        // The modify layout never logs in, so its code always goes to checkSmsCode.
        modify_type_vcv.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String verifyCode) {
                KeyboardUtils.hideSoftInput(mActivity);
                checkSmsCode(verifyCode);
            }
        });


        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
                finish();
            }
        });

        // The button is disabled before sending, so a second tap cannot start a parallel request.
        // A failure turns it back on, while a success leaves it off until the countdown's
        // onFinished.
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

        psw_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to password login; the link is visible only in login mode.
                LoginPasswordActivity.StartClearTop(mActivity);
            }
        });

        onCountDownListener = new CountDownManager.OnCountDownListener() {

            @Override
            public void onTickStart() {

            }

            // Each tick writes the remaining seconds into a format string on the active mode's
            // resend button and keeps it disabled and grey. For example, with 42 seconds left the
            // label shows that text with 42 filled in.
            @Override
            public void onTick(int seconds) {
                if(sendSmsCodeType==TYPE_MODIFY){
                    modify_resend_sms_code_tv.setEnabled(false);
                    modify_resend_sms_code_tv.setText(String.format(Utils.getApp().getString(R.string.st_string_id295), seconds));
                    modify_resend_sms_code_tv.setTextColor(getResources().getColor(R.color.black_b));
                }else {
                    resend_sms_code_tv.setEnabled(false);
                    resend_sms_code_tv.setText(String.format(Utils.getApp().getString(R.string.st_string_id295), seconds));
                    resend_sms_code_tv.setTextColor(getResources().getColor(R.color.black_b));
                }
            }

            // Puts the button back in its clickable blue state with the resend label, which ends
            // the disabled period started by the click.
            @Override
            public void onFinished() {

                if(sendSmsCodeType==TYPE_MODIFY){
                    modify_resend_sms_code_tv.setTextColor(getResources().getColor(R.color.blue_c));
                    modify_resend_sms_code_tv.setEnabled(true);
                    modify_resend_sms_code_tv.setText(Utils.getApp().getString(R.string.st_string_id240));
                }else {
                    resend_sms_code_tv.setTextColor(getResources().getColor(R.color.blue_c));
                    resend_sms_code_tv.setEnabled(true);
                    resend_sms_code_tv.setText(Utils.getApp().getString(R.string.st_string_id240));
                }
            }
        };

        // Resumes a countdown still running in this slot from an earlier visit. The remaining
        // seconds are shown at once rather than after the next tick, and then this instance's
        // listener is attached so later ticks reach the new views. With no countdown running, no
        // listener is set and the resend button keeps its layout default.
        if(CountDownManager.getInstance().isCountingDown(countDownType)){
            onCountDownListener.onTick(CountDownManager.getInstance().getLastSecond(countDownType));
            CountDownManager.getInstance().setOnCountDownListener(onCountDownListener,countDownType);
        }

    }


    /**
     * Requests a new code for mobile through the endpoint for the current mode. On success it
     * shows a toast and starts a countdown from 60 in countDownType's slot. On failure it hides
     * the loader and turns the pressed button back on.
     */
    private void sendSmsCode() {
        showLoading(null, STYLE_TRANSPARENT.intValue());
        switch (sendSmsCodeType){
            case TYPE_LOGIN:
                networkManager.sendSmsCodeForSMSLogin(mobile, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse object) {

                        hideLoading();
                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id122));
                        CountDownManager.getInstance().startCountDown(60,onCountDownListener,countDownType);

                    }

                    @Override
                    public void onFailure(BaseException e, Throwable tr) {

                        hideLoading();
                        // Only the login-layout button is turned back on, since it is the one
                        // visible in this mode.
                        resend_sms_code_tv.setEnabled(true);
                        // Code 100013 opens a CaptchaDialog with type 0 instead of the generic
                        // failure handling. The countdown starts only once that dialog reports
                        // success.
                        if(e.code==100013) {
                            CaptchaDialog.showDialog(getSupportFragmentManager(), mobile, (byte)0).setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                                @Override
                                public void onSuccess() {
                                    CountDownManager.getInstance().startCountDown(60, onCountDownListener,countDownType);
                                }
                            });
                        }else {
                            networkManager.handleNetworkFailure(e, tr);
                        }
                    }
                });
                break;
            // Find and modify share one endpoint. They differ only in which button is turned back
            // on and in the captcha type.
            case TYPE_FIND:
            case TYPE_MODIFY:

                networkManager.sendSmsCodeForChangePassword(mobile, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse object) {

                        hideLoading();
                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id122));
                        CountDownManager.getInstance().startCountDown(60, onCountDownListener,countDownType);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable tr) {
                        hideLoading();
                        if(sendSmsCodeType==TYPE_MODIFY){
                            modify_resend_sms_code_tv.setEnabled(true);
                        }else {
                            resend_sms_code_tv.setEnabled(true);
                        }
                        if(e.code==100013) {
                            // Captcha type is 2 for modify and 1 for find, next to 0 for login
                            // above.
                            int type=sendSmsCodeType==TYPE_MODIFY? 2 : 1;
                            CaptchaDialog.showDialog(getSupportFragmentManager(), mobile, (byte)type).setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                                @Override
                                public void onSuccess() {
                                    CountDownManager.getInstance().startCountDown(60, onCountDownListener,countDownType);
                                }
                            });
                        }else {
                            networkManager.handleNetworkFailure(e, tr);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }


    /**
     * Logs in with the number and the typed code. The response's token is stored through
     * studentManager before any navigation.
     */
    private void smsCodeLogin(String smsCode) {
        showLoading(null, STYLE_TRANSPARENT.intValue());
        networkManager.fastLogin(mobile, smsCode, new RequestListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                hideLoading();
                studentManager.setToken(loginResponse);
                showText(Utils.getApp().getString(R.string.st_string_id100));
                Student student=loginResponse.student;
                // A student with status 2 is sent to PersonalInformationActivity with the profile
                // fields from the response. Any other status goes straight to TabActivity. Both
                // screens start without back history, and this screen finishes either way.
                if(student.status==2){
                    PersonalInformationActivity.startNoBack(mActivity,student.mobile,student.name,student.portraitUrl,student.sex,student.birthday,student.alias);
                }else{
                    TabActivity.startNoBack(mActivity);
                }
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                // The loader is hidden first, so the generic failure handling runs with the screen
                // interactive again.
                hideLoading();
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }


    /**
     * Verifies the code without logging in, then opens ModifyFindPsdActivity with the number and
     * the same code. It passes 1 for find and 0 for any other mode, and this screen does not
     * finish itself here.
     */
    private void checkSmsCode(final String smsCode){
        showLoading(null, STYLE_TRANSPARENT.intValue());
        networkManager.checkSmsCode(mobile, smsCode, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                if(sendSmsCodeType==TYPE_FIND){
                    ModifyFindPsdActivity.start(mActivity,1,mobile,smsCode);
                }else{
                    ModifyFindPsdActivity.start(mActivity, 0, mobile, smsCode);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                // On failure nothing is opened and the user stays on this screen with the code
                // view as it was.
                hideLoading();
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }


}
