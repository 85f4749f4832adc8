/*
 * First screen of password recovery: the user enters a mobile number, and the screen makes sure an
 * SMS code has been requested before it opens SendSmsCodeActivity with TYPE_MODIFY_FIND and that
 * number. The next button is enabled only while the input reports a complete number. Both the
 * button and the keyboard confirm action hide the keyboard and call sendSmsCode. While a
 * TYPE_MODIFY_FIND countdown is still running, the request is skipped, so coming back within 60
 * seconds goes straight to the next screen without sending another code.
 */
package com.zalbevia.student.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.view.CaptchaDialog;
import com.zalbevia.student.view.MobileEditText;

public class FindPsdFirstActivity extends BaseActivity {
    private TextView find_type_title_tv;
    private MobileEditText mobile_et;
    private TextView next_tv;
    private ImageView back_iv;
    public static void start(Context context) {
        Intent intent = new Intent(context,FindPsdFirstActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psd_first);
        initView();
    }

    private void initView() {
        find_type_title_tv = findViewById(R.id.find_type_title_tv);
        mobile_et = findViewById(R.id.mobile_et);
        next_tv = findViewById(R.id.next_tv);
        back_iv = findViewById(R.id.back_iv);
        mobile_et.setMobileEditListener(new MobileEditText.MobileEditListener() {
            @Override
            public void onMobileCompleteStatusChange(boolean isComplete) {
                // The selected look and the enabled state follow the completion flag together.
                FindPsdFirstActivity.this.next_tv.setSelected(isComplete);
                FindPsdFirstActivity.this.next_tv.setEnabled(isComplete);
            }

            @Override
            public void onConfirm() {
                KeyboardUtils.hideSoftInput(mActivity);
                sendSmsCode();
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPsdFirstActivity.this.finish();
            }
        });
        next_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
                sendSmsCode();
            }
        });

    }
    private void sendSmsCode() {
        String mobile = mobile_et.getMobile();
        // Needed because the keyboard confirm path reaches here without passing through the
        // enabled button.
        if (mobile.length() != 11) {
            return;
        }
        // A running countdown means a code was sent less than 60 seconds ago, so no new request is
        // made and the user goes straight on.
        if(CountDownManager.getInstance().isCountingDown(CountDownManager.TYPE_MODIFY_FIND)){
            SendSmsCodeActivity.start(mActivity,CountDownManager.TYPE_MODIFY_FIND,mobile_et.getMobile());
        } else {
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.sendSmsCodeForChangePassword(mobile, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    hideLoading();
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id122));
                    // Started with a null listener, which replaces any listener stored for this
                    // type; until a listener is set, the countdown only marks the type as busy.
                    CountDownManager.getInstance().startCountDown(60, null, CountDownManager.TYPE_MODIFY_FIND);
                    SendSmsCodeActivity.start(mActivity,CountDownManager.TYPE_MODIFY_FIND,mobile_et.getMobile());
                }

                @Override
                public void onFailure(BaseException e, Throwable origin) {
                    hideLoading();
                    // the server asks for a captcha before sending the code
                    if (e.code == 100013) {
                        // Once the captcha passes, the same countdown start and navigation as the
                        // success path run.
                        CaptchaDialog captchaDialog = CaptchaDialog.showDialog(getSupportFragmentManager(), mobile_et.getMobile(), (byte) 1);
                        captchaDialog.setOnCaptchaResultListener(new CaptchaDialog.OnCaptchaResultListener() {
                            @Override
                            public void onSuccess() {
                                CountDownManager.getInstance().startCountDown(60, null, CountDownManager.TYPE_MODIFY_FIND);
                                SendSmsCodeActivity.start(mActivity,CountDownManager.TYPE_MODIFY_FIND,mobile_et.getMobile());
                            }
                        });
                    } else {
                        networkManager.handleNetworkFailure(e, origin);
                    }
                }
            });
        }
    }

}
