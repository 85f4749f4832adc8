/*
 * A screen for setting a new password outside a logged-in session, either to change it or to
 * recover it, using a mobile number and SMS code given by the caller. start puts the mode, number
 * and code into the intent; onCreate reads them back, and initView binds the views, picks the
 * title by mode and wires the listeners. Each password field reports changes to
 * changeConfirmBtnStyle, which turns on the confirm button when both entries are long enough. The
 * button and each field's confirm action lead to resetPassword, which checks that the two entries
 * match and sends them to the server.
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
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.view.PasswordEditText;

import org.apache.commons.lang.StringUtils;

/**
 * session外修改或找回密码页面
 */
public class ModifyFindPsdActivity extends BaseActivity {


    public static final String INTENT_TYPE = "intent_type";
    public static final int TYPE_MODIFY = 0;
    public static final int TYPE_FIND = 1;

    /**
     * 手机号码
     */
    public static final String INTENT_MOBILE = "intent_mobile";
    /**
     * 验证码
     */
    public static final String INTENT_SMSCODE = "intent_smscode";

    /**
     * Holds TYPE_MODIFY or TYPE_FIND; it picks the visible title and the success message.
     */
    private int type; //0修改密码 1找回密码
    private String mobile;
    private String smsCode;

    private ImageView back_iv;

    private TextView title_tv, confirm_tv;

    private TextView find_type_title_tv;

    private PasswordEditText first_password_et, second_password_et;

    /**
     * Extras are passed on as given, so a null mobile or smsCode reaches resetPassword unchanged.
     */
    public static void start(Context context, int type, String mobile, String smsCode) {
        Intent i = new Intent(context, ModifyFindPsdActivity.class);
        i.putExtra(INTENT_TYPE, type);
        i.putExtra(INTENT_MOBILE, mobile);
        i.putExtra(INTENT_SMSCODE, smsCode);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_find_psd);
        // If the extra is missing, the default of 1 puts the screen in recovery mode.
        type = getIntent().getIntExtra(INTENT_TYPE, 1);
        mobile = getIntent().getStringExtra(INTENT_MOBILE);
        smsCode = getIntent().getStringExtra(INTENT_SMSCODE);

        initView();
    }

    private void initView() {
        find_type_title_tv = (TextView) findViewById(R.id.find_type_title_tv);
        first_password_et = (PasswordEditText) findViewById(R.id.first_password_et);
        second_password_et = (PasswordEditText) findViewById(R.id.second_password_et);
        confirm_tv = (TextView) findViewById(R.id.confirm_tv);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        title_tv = (TextView) findViewById(R.id.title_tv);

        first_password_et.setHintStr(Utils.getApp().getString(R.string.st_string_id263));
        second_password_et.setHintStr(Utils.getApp().getString(R.string.st_string_id264));

        // Only TYPE_FIND shows the recovery title; any other value, TYPE_MODIFY included, shows
        // title_tv.
        if (type == TYPE_FIND) {
            find_type_title_tv.setVisibility(View.VISIBLE);
            title_tv.setVisibility(View.GONE);
        } else {
            find_type_title_tv.setVisibility(View.GONE);
            title_tv.setVisibility(View.VISIBLE);
        }

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first field's confirm action calls resetPassword without hiding the keyboard, unlike
        // the second field and the button.
        first_password_et.setPasswordEditListener(new PasswordEditText.PasswordEditListener() {
            @Override
            public void onPasswordCompleteStatusChange(boolean isCompleted) {
                changeConfirmBtnStyle();
            }

            @Override
            public void onConfirm() {
                resetPassword();
            }
        });

        second_password_et.setPasswordEditListener(new PasswordEditText.PasswordEditListener() {
            @Override
            public void onPasswordCompleteStatusChange(boolean isCompleted) {
                changeConfirmBtnStyle();
            }

            @Override
            public void onConfirm() {
                KeyboardUtils.hideSoftInput(mActivity);
                resetPassword();
            }
        });

        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
                resetPassword();
            }
        });
    }

    /**
     * Called whenever either field's completion status changes, so the button state always follows
     * the latest input.
     */
    private void changeConfirmBtnStyle() {
        String first = first_password_et.getPassword();
        String second = second_password_et.getPassword();
        // Length is the only test here: "12345" and "123456" leave the button off, while "123456"
        // and "654321" turn it on, because matching is checked only in resetPassword.
        if (first.length() >= 6 && second.length() >= 6) {
            confirm_tv.setSelected(true);
            confirm_tv.setEnabled(true);
        } else {
            confirm_tv.setSelected(false);
            confirm_tv.setEnabled(false);
        }
    }

    /**
     * Runs from three triggers: the button and the confirm action of each field. It does not check
     * length, so the six-character rule holds only through the button's state.
     */
    public void resetPassword() {
        String first = first_password_et.getPassword();
        // StringUtils.equals treats two nulls as equal and does not throw on null.
        if (!StringUtils.equals(first, second_password_et.getPassword())) {
            showText(Utils.getApp().getString(R.string.st_string_id265));
            return;
        }

        // The loading view goes up before the request, and both callbacks take it down.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.resetPassword(mobile, first, smsCode, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                hideLoading();
                // The toast text depends on the mode: one message for recovery and another for a
                // change.
                if (type == TYPE_FIND) {
                    showText(Utils.getApp().getString(R.string.st_string_id266));
                } else {
                    showText(Utils.getApp().getString(R.string.st_string_id267));
                }
                // 关闭有登录状态的界面
                SelectRoleActivity.QuitFromStudent(mActivity);
                // 自身闭合
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                // On failure the screen stays open, so the user can retry with the same inputs.
                networkManager.handleLoginNetworkFailure(exception, error);
            }
        });
    }
}
