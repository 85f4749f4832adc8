/*
 * Base class for the login screens. On creation it registers the app with the WeChat SDK.
 * Subclasses can then start a WeChat authorization request, and the screen moves on when a
 * LoginJumpEvent reaches its EventBus subscriber. Subclasses may also call enableDevelopBox, after
 * which six quick taps on the login icon open a bottom sheet of developer options. One of those
 * options replaces the stored React Native bundle URL and empties both bundle directories.
 */
package com.zalbevia.student.activity.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.ConfigActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class BaseLoginActivity extends BaseActivity {

    /**
     * Created in onCreate through regToWx; wechatLogin dereferences it, so a subclass must not
     * call that before super.onCreate has run.
     */
    private IWXAPI iwxapi;
    private static final String WX_REQ_STATE = "wechat_sdk_ttlx";
    private static final String WX_SCOPE_LOGIN = "snsapi_userinfo";
    private String WX_APP_ID;

    /**
     * Carries where this screen goes after a login attempt; wxToken is read only by the
     * JUMP_BIND_PHONE branch and student only by JUMP_FIRST_LOGIN.
     */
    public static class LoginJumpEvent extends EventConsts.BaseEvent {
        public static final byte JUMP_NONE = 0;
        public static final byte JUMP_TAB = 1;
        public static final byte JUMP_FIRST_LOGIN = 2;
        public static final byte JUMP_BIND_PHONE = 3;

        public byte jumpType;
        public String wxToken;
        public Student student;

        public LoginJumpEvent(byte type) {
            this.jumpType = type;
        }
    }

    @Subscribe
    public void onJumpEvent(LoginJumpEvent jumpEvent) {
        // Every branch except JUMP_BIND_PHONE finishes this screen, so the login screen stays on
        // the back stack beneath the bind-phone screen.
        switch (jumpEvent.jumpType) {
            case LoginJumpEvent.JUMP_BIND_PHONE:
                BindPhoneActivity.Start(this, jumpEvent.wxToken);
                break;
            case LoginJumpEvent.JUMP_FIRST_LOGIN:
                // Without a student the no-argument overload is used instead of prefilling fields
                // from the response.
                if (jumpEvent.student != null) {
                    PersonalInformationActivity.startNoBack(this, jumpEvent.student.mobile, jumpEvent.student.name, jumpEvent.student.portraitUrl,jumpEvent.student.sex, jumpEvent.student.birthday,jumpEvent.student.alias);
                } else {
                    PersonalInformationActivity.startNoBack(this);
                }
                finish();
                break;
            case LoginJumpEvent.JUMP_TAB:
                TabActivity.Start(this);
                finish();
                break;
            case LoginJumpEvent.JUMP_NONE:
            default:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before regToWx, which passes this id to both the SDK factory and
        // registerApp.
        this.WX_APP_ID = GlobalSettingManager.GetWxAppId(this);
        regToWx();
        Log.d("WXEntryActivity1 login", android.os.Process.myPid() + "");
    }

    private void regToWx() {
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
    }

    protected void wechatLogin() {
        // When the WeChat app is absent no request is sent and only a message is shown.
        if (!iwxapi.isWXAppInstalled()) {
            showText(Utils.getApp().getString(R.string.st_string_id239));
            return;
        }
        sendWxAuthRequest();
    }

    private void sendWxAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WX_SCOPE_LOGIN;
        req.state = WX_REQ_STATE;
        iwxapi.sendReq(req);
        Log.d("test", "sendWxAuthRequest: " + GlobalSettingManager.GetWxAppId(this));
    }

    /**
     * Window in milliseconds within which all six taps held in hits must fall.
     */
    final int HIT_EXPIRE_TIME = 3000;
    /**
     * Tap timestamps, oldest first; the zero start values lie far below any current time minus
     * 3000, so nothing triggers until six real taps are recorded.
     */
    long[] hits = new long[6];

    protected void enableDevelopBox() {
        View loginIcon = findViewById(R.id.login_icon);
        if (loginIcon != null) {
            loginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap shifts the history left, dropping the oldest, and appends the
                    // current time. Example: taps at 0, 500, 1000, 1500, 2000 and 2500 ms leave
                    // hits[0]=0, which is at least 2500-3000=-500, so the box opens; if the first
                    // tap were at -600 it would be outside the window.
                    System.arraycopy(hits, 1, hits, 0, hits.length - 1);
                    hits[hits.length - 1] = System.currentTimeMillis();
                    if (hits[0] >= (hits[hits.length - 1] - HIT_EXPIRE_TIME)) {
                        showDevelopBox();
                    }
                }
            });
        }

    }

    private void showDevelopBox() {
        // A seventh tap inside the window would pass the check again, so repeat calls that
        // ViewUtils.isFastClick reports within 1000 ms are dropped.
        if (ViewUtils.isFastClick(1000)) {
            return;
        }
        // Listeners and labels are matched by position: the first entry opens ConfigActivity and
        // the second opens the bundle URL dialog.
        List<View.OnClickListener> listeners = Arrays.asList(view -> ConfigActivity.Start(mActivity),
                view -> showEditRnBundleUrlDialog());
        List<String> contents = Arrays.asList("去设置页", "自定义RNBundle的Url");
        DialogUtils.showBottomDialog(mActivity, false, contents, listeners);
    }

    private void showEditRnBundleUrlDialog() {
        final EditText et = new EditText(this);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("输入RNBundle的Url");
        inputDialog.setView(et);
        inputDialog.setPositiveButton(Utils.getApp().getString(R.string.st_string_id1523),
                (dialog, which) -> {
                    // The stored version and the files in both bundle directories are cleared
                    // before the new URL is saved, so none of them remains alongside the new URL.
                    DataUtils.ClearSinglePreference(mActivity, "com_tiantian_student_perpetual", "RN_JS_VERSION");
                    FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundlePath());
                    FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundleTempPath());
                    // Surrounding whitespace is trimmed before the text is stored under
                    // CUSTOM_RN_BUNDLE_URL in the same preference file.
                    String rnBundleUrl = et.getText().toString().trim();
                    DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "CUSTOM_RN_BUNDLE_URL", rnBundleUrl);
                    showText(Utils.getApp().getString(R.string.st_string_id171));
                    dialog.dismiss();
                }).show();
    }

}
