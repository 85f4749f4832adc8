/*
 * This is the last step of changing or recovering a password outside a session. The mobile and SMS
 * code arrive in the intent from an earlier screen; the user types the new password twice, and
 * resetPassword sends mobile, password and code in one request. The confirm button and the
 * keyboard's confirm action both call resetPassword. changeConfirmBtnStyle is driven by changes in
 * either password field and keeps the button off until both fields are long enough.
 */
package com.zalbevia.teacher.activity.account;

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
import com.zalbevia.student.view.PasswordEditText;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;

import org.apache.commons.lang.StringUtils;

/**
 * session外修改或找回密码页面：验证码已校验，设置新密码
 */
public class ModifyFindPsdActivity extends BaseActivity {

    /**
     * Extra keys and type values; start writes them and onCreate reads them back, so both sides
     * must use these constants.
     */
    public static final String INTENT_TYPE = "intent_type";
    /**
     * The two types differ only in which title view is shown; the request is the same for both.
     */
    public static final int TYPE_MODIFY = 0;
    public static final int TYPE_FIND = 1;

    public static final String INTENT_MOBILE = "intent_mobile";
    public static final String INTENT_SMSCODE = "intent_smscode";

    /**
     * Filled once in onCreate from the intent and not changed afterwards.
     */
    private int type;
    private String mobile;
    private String smsCode;

    private ImageView back_iv;
    private TextView title_tv, confirm_tv;
    private TextView find_type_title_tv;
    private PasswordEditText first_password_et, second_password_et;

    /**
     * mobile and smsCode were checked by the code entry screen and go to the reset request as they
     * are.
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
        setContentView(R.layout.te_activity_modify_find_psd);
        // A missing type falls back to TYPE_FIND, which shows the recovery title.
        type = getIntent().getIntExtra(INTENT_TYPE, TYPE_FIND);
        // Missing extras leave mobile and smsCode null, and they are sent as they are.
        mobile = getIntent().getStringExtra(INTENT_MOBILE);
        smsCode = getIntent().getStringExtra(INTENT_SMSCODE);
        initView();
    }

    private void initView() {
        find_type_title_tv = findViewById(R.id.find_type_title_tv);
        first_password_et = findViewById(R.id.first_password_et);
        second_password_et = findViewById(R.id.second_password_et);
        confirm_tv = findViewById(R.id.confirm_tv);
        back_iv = findViewById(R.id.back_iv);
        title_tv = findViewById(R.id.title_tv);

        // find_type_title_tv and title_tv are alternatives: exactly one of them is visible.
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

        // One listener serves both fields. A change in either field's completeness re-checks the
        // button against both fields, and confirm from either field submits.
        PasswordEditText.PasswordEditListener listener = new PasswordEditText.PasswordEditListener() {
            @Override
            public void onPasswordCompleteStatusChange(boolean isCompleted) {
                changeConfirmBtnStyle();
            }

            @Override
            public void onConfirm() {
                KeyboardUtils.hideSoftInput(mActivity);
                resetPassword();
            }
        };
        first_password_et.setPasswordEditListener(listener);
        second_password_et.setPasswordEditListener(listener);

        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
                resetPassword();
            }
        });
        // Run once at start so the button begins disabled while both fields are empty.
        changeConfirmBtnStyle();
    }

    /**
     * The confirm button works once both fields hold at least 6 characters.
     */
    private void changeConfirmBtnStyle() {
        // Trimmed length is checked, so six spaces do not count. Example: "abc123" and "abc12"
        // give 6 and 5, and the button stays off.
        boolean complete = first_password_et.getPassword().trim().length() >= 6
                && second_password_et.getPassword().trim().length() >= 6;
        // selected drives the button's look; enabled blocks taps.
        confirm_tv.setSelected(complete);
        confirm_tv.setEnabled(complete);
    }

    private void resetPassword() {
        String first = first_password_et.getPassword();
        // Compares the raw, untrimmed texts, so "abc123 " and "abc123" count as different;
        // StringUtils.equals treats two nulls as equal.
        if (!StringUtils.equals(first, second_password_et.getPassword())) {
            showText(Utils.getApp().getString(R.string.te_string_id63));
            return;
        }

        showLoading(null, STYLE_TRANSPARENT);
        // Argument order is mobile, new password, code.
        networkManager.resetPassword(mobile, first, smsCode, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id65));
                // The password changed: the teacher logs in again.
                SelectRoleActivity.QuitFromTeacher(mActivity);
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                // Failures use the login-specific handler rather than handleNetworkFailure; the
                // screen stays open so the user can try again.
                networkManager.handleLoginNetworkFailure(exception, error);
            }
        });
    }
}
