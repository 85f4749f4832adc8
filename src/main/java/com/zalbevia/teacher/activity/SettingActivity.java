/*
 * Settings screen on which each switch flips one boolean preference and then calls updateView,
 * which rereads every preference and sets each icon's selected state, so the icons follow the
 * stored values. It also shows the cache size and clears the cache, opens the language, account
 * safety, account switch and QR-scan screens, routes a scanned code by its link, and signs out
 * after confirmation. All toggles share one preference file. Most default to false, but the
 * teacher default-show option defaults to true, and that default must match between its click
 * handler and updateView.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.google.zxing.integration.android.IntentResult;
import com.tencent.smtt.sdk.QbSdk;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.compose.ui.accounts.AccountListActivity;
import com.zalbevia.teacher.activity.qr_code.QRCodeResultActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 用于作为一些基础设置的总入口
 */
public class SettingActivity extends BaseActivity {

    ImageView wifiSwitchBtn;
    ImageView cutVideoHandWareBtn;
    ImageView ipProxyBtn;
    private RelativeLayout clearCacheRl;
    private TextView cacheSizeTv;

    private RelativeLayout languageSettingRl;
    private RelativeLayout scanRl;
    private View configAccountSafetyRl;

    ImageView httpsBtn;

    ImageView teacherDefaultEnableShowBtn;

    public static void Start(Context context){
        Intent intent = new Intent(context,SettingActivity.class);
        context.startActivity(intent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_setting);

        addBackBtn();
        // Uses the inherited title when it is non-empty and otherwise falls back to a string
        // resource.
        setTitle(StringUtils.isEmpty(title)?Utils.getApp().getString(R.string.te_string_id179):title);

        wifiSwitchBtn =  (ImageView)findViewById(R.id.setting_4g_switchBtn) ;
        cutVideoHandWareBtn = (ImageView) findViewById(R.id.setting_cutVideo_handWare);
        ipProxyBtn = (ImageView) findViewById(R.id.setting_ip_proxy);
        configAccountSafetyRl = findViewById(R.id.config_account_safety);
        clearCacheRl = (RelativeLayout) findViewById(R.id.clear_cache_rl);
        cacheSizeTv = (TextView) findViewById(R.id.cache_size_tv);

        httpsBtn = (ImageView) findViewById(R.id.setting_https) ;

        languageSettingRl = (RelativeLayout) findViewById(R.id.language_setting_rl);
        scanRl = (RelativeLayout) findViewById(R.id.scan_rl);

        teacherDefaultEnableShowBtn = (ImageView) findViewById(R.id.setting_teacher_enableshow);

        // Guarded by isFastClick so a quick double tap cannot flip the value twice; none of the
        // other toggles has this guard.
        wifiSwitchBtn.setOnClickListener(view -> {
            if(ViewUtils.isFastClick()){
                return ;
            }
            // Reads the stored flag (false when absent), writes its negation, then redraws.
            DataUtils.SetPreference(SettingActivity.this,"com_tiantian_teacher_setting","SETTING_WIFI_LIVE",!DataUtils.GetPreference(SettingActivity.this,"com_tiantian_teacher_setting","SETTING_WIFI_LIVE",false));
            updateView();
        });


        cutVideoHandWareBtn.setOnClickListener(view -> {

            DataUtils.SetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_VIDEOCUT_HANDWARE",!DataUtils.GetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_VIDEOCUT_HANDWARE",false));
            updateView();

        });

        ipProxyBtn.setOnClickListener(view -> {

            DataUtils.SetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_IP_PROXY",!DataUtils.GetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_IP_PROXY",false));
            updateView();

        });

        httpsBtn.setOnClickListener(view -> {
            // Negates the value GlobalSettingManager reports instead of reading the key directly,
            // so the switch flips whatever HTTPS state is in effect; updateView reads the state
            // back the same way.
            DataUtils.SetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_HTTPS_V2",!GlobalSettingManager.GetEnableHttps(SettingActivity.this));
            updateView();

        });

        configAccountSafetyRl.setOnClickListener(v -> {
            ConfigAccountActivity.Companion.start(SettingActivity.this);
        });

        teacherDefaultEnableShowBtn.setOnClickListener(view -> {

            // The default here is true, so on a fresh install the first tap turns this option off;
            // updateView uses the same default, so the icon and the stored value agree.
            DataUtils.SetPreference(SettingActivity.this, "com_tiantian_teacher_setting", "CONFIG_TEACHER_DEFAULT_ENABLE_SHOW", !DataUtils.GetPreference(SettingActivity.this, "com_tiantian_teacher_setting", "CONFIG_TEACHER_DEFAULT_ENABLE_SHOW", true));
            updateView();
        });

        // Sets every icon from the stored values before any click happens.
        updateView();

        cacheSizeTv.setText(GlobalSettingManager.GetFileSize());
        clearCacheRl.setOnClickListener(v -> {
            // After the user confirms, the size label shows a progress text and the files are
            // deleted on a worker thread. The WebView cache clear, the toast and the new size
            // label then run on the main thread because they touch views.
            showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id180), v1 -> {
                cacheSizeTv.setText(Utils.getApp().getString(R.string.te_string_id181));
                new Thread(() -> {
                    GlobalSettingManager.ClearFile(mActivity);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // Any Throwable from the WebView cache clear is swallowed, so the toast
                        // and the size refresh still run.
                        try {
                            QbSdk.clearAllWebViewCache(mActivity, true);
                        } catch (Throwable e) {

                        }
                        showText(Utils.getApp().getString(R.string.te_string_id182));
                        cacheSizeTv.setText(GlobalSettingManager.GetFileSize());
                    });

                }).start();
            }, null);
        });

        languageSettingRl.setOnClickListener(v -> {
            SwitchLanguageActivity.Start(mActivity);
        });
        scanRl.setOnClickListener(v -> {
            QRCodeResultActivity.Start(mActivity, new QRCodeResultActivity.QRCodeListener() {
                @Override
                public void onFail(String msg) {
                    ToastUtils.showLong(msg);
                }

                @Override
                public void onResult(IntentResult result) {
                    // An empty scan result only shows a message; any other content goes to
                    // GlobalNavigationActivity as a link to route.
                    if (StringUtils.isEmpty(result.getContents())) {
                        ToastUtils.showLong(Utils.getApp().getString(R.string.te_string_id2543));
                    } else {
                        GlobalNavigationActivity.routeByLinkUrl(mActivity, result.getContents());
                    }

                }
            });

        });

        findViewById(R.id.switch_account).setOnClickListener(view -> {
            AccountListActivity.Companion.start(mActivity);
        });

        // 退出登录
        findViewById(R.id.sign_out).setOnClickListener(v -> {
            // Leaves the teacher role only after the user confirms; cancelling does nothing.
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.te_string_id631), view -> SelectRoleActivity.QuitFromTeacher(mActivity), null);
        });
    }


    /**
     * Rereads each preference with the same key and default that its click handler uses, so every
     * icon's selected state matches what is stored.
     */
    private void updateView(){
       boolean wifiLive =  DataUtils.GetPreference(SettingActivity.this,"com_tiantian_teacher_setting","SETTING_WIFI_LIVE",false);
       wifiSwitchBtn.setSelected(wifiLive);

       boolean cutVideoHandWare = DataUtils.GetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_VIDEOCUT_HANDWARE",false);
       cutVideoHandWareBtn.setSelected(cutVideoHandWare);

        boolean ipProxy = DataUtils.GetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_IP_PROXY",false);
        ipProxyBtn.setSelected(ipProxy);

        boolean enableHttps = GlobalSettingManager.GetEnableHttps(SettingActivity.this);
        httpsBtn.setSelected(enableHttps);

        teacherDefaultEnableShowBtn.setSelected(DataUtils.GetPreference(SettingActivity.this,"com_tiantian_teacher_setting","CONFIG_TEACHER_DEFAULT_ENABLE_SHOW",true));

    }
}
