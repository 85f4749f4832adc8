/*
 * Settings screen whose switch rows each flip one boolean and then redraw their switch image from
 * the stored value. The homework-notice switch goes to the server and reloads student info. The
 * other switches write preferences through DataUtils under two preference names. The screen also
 * opens account, language and account-list screens, clears cached files on a background thread,
 * and signs out by removing the current account through AccountListViewModel before posting a
 * logout event.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.QbSdk;
import com.zalbevia.student.R;
import com.zalbevia.student.compose.ui.accounts.AccountListActivity;
import com.zalbevia.student.compose.ui.accounts.AccountListViewModel;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.manager.vo.Account;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.StudentConfig;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class ConfigActivity extends BaseActivity {
    ImageView finishHwNotifyBtn;
    ImageView live4GEnableBtn;
    ImageView cutVideoHandwareBtn;

    private AccountListViewModel accountListViewModel;

    /**
     * Taken from StudentManager's cached student info. It stays null when nothing is cached, and
     * then the homework-notice switch neither reacts to clicks nor gets its image set.
     */
    private StudentConfig studentConfig;

    private ImageButton localProxyIb;
    ImageView httpsBtn;

    public static void Start(Context context) {
        Intent intent = new Intent(context, ConfigActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        initData();
        initView();
        updateNotifyView();
        updateLiveView();
        updateVideoCutHandwareView();
        updateLocalProxyView();
        updateHTTPSView();
        initViewModel();
    }

    private void initViewModel() {
        accountListViewModel = new ViewModelProvider(this).get(AccountListViewModel.class);
    }

    private void initData() {
        StudentInfoResponse studentInfoResponse = StudentManager.GetInstance().getStudentInfoResponse();
        if (studentInfoResponse != null) {
            studentConfig = studentInfoResponse.studentConfig;
        }
    }

    private void initView() {
        addBackBtn();
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id121) : title);
        finishHwNotifyBtn = (ImageView) findViewById(R.id.config_finishhw_notify);
        live4GEnableBtn = (ImageView) findViewById(R.id.config_live_4gBtn);
        cutVideoHandwareBtn = (ImageView) findViewById(R.id.config_cutvideo_handware);
        localProxyIb = (ImageButton) findViewById(R.id.local_proxy_ib);
        httpsBtn = (ImageView) findViewById(R.id.config_https_btn);
        // Sends the inverted notice flag to the server but does not flip the local copy. On
        // success the full student info is fetched again, so the switch image always shows what
        // the server returned.
        finishHwNotifyBtn.setOnClickListener(v -> {
            if (studentConfig == null) {
                return;
            }
            networkManager.updateStudentConfig(!studentConfig.enableOtherStudentFinishHwNotice, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    updatenotifyData();
                }

                @Override
                public void onFailure(BaseException be, Throwable cause) {
                    networkManager.handleNetworkFailure(be, cause);
                }
            });
        });
        live4GEnableBtn.setOnClickListener(v -> {
            // Each local switch reads the current value (default false), stores its negation, and
            // only then redraws. Redrawing first would show the old state.
            DataUtils.SetPreference(ConfigActivity.this, "com_tiantian_student_config",
                    "LIVE_ENABLE_4G", !DataUtils.GetPreference(ConfigActivity.this, "com_tiantian_student_config",
                            "LIVE_ENABLE_4G", Boolean.FALSE));
            updateLiveView();
        });
        cutVideoHandwareBtn.setOnClickListener(v -> {
            DataUtils.SetPreference(mActivity, "com_tiantian_student_config",
                    "CONFIG_VIDEOCUT_HANDWARE", !DataUtils.GetPreference(mActivity, "com_tiantian_student_config",
                            "CONFIG_VIDEOCUT_HANDWARE", Boolean.FALSE));
            updateVideoCutHandwareView();
        });

        localProxyIb.setOnClickListener(v -> {
            DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual",
                    "CONFIG_IP_PROXY", !DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual",
                            "CONFIG_IP_PROXY", Boolean.FALSE));
            updateLocalProxyView();
        });

        httpsBtn.setOnClickListener(v -> {
            // Stores the negation of what GlobalSettingManager reports under the CONFIG_HTTPS_V2
            // key. The image is then redrawn from GlobalSettingManager again, not from the
            // preference directly.
            DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual",
                    "CONFIG_HTTPS_V2", !GlobalSettingManager.GetEnableHttps(mActivity));
            updateHTTPSView();
        });


        findViewById(R.id.config_account_safety).setOnClickListener(v -> {
            ConfigAccountActivity.Companion.start(mActivity);
        });
        findViewById(R.id.about_clearcache).setOnClickListener(view -> {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id123), confirmView -> clearCache(), null);
        });
        findViewById(R.id.language_setting).setOnClickListener(view -> {
            SwitchLanguageActivity.Start(mActivity);
        });
        // Each row reuses the same item layout; updateItem fills its title, value text and arrow
        // mark. The cache row shows the current cached file size.
        updateItem(R.id.config_account_safety, "账号与安全", "", true);
        updateItem(R.id.about_clearcache, Utils.getApp().getString(R.string.st_string_id125), GlobalSettingManager.GetFileSize(), true);
        updateItem(R.id.language_setting, Utils.getApp().getString(R.string.st_string_id2349), "", true);

        findViewById(R.id.switch_account).setOnClickListener(v -> AccountListActivity.Companion.start(mActivity));
        findViewById(R.id.sign_out).setOnClickListener(view -> {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id1017), confirmView -> {
                // Removes the first account the view model marks as current, if any. The logout
                // event is posted even when no current account is found.
                Optional<Account> optional = accountListViewModel.getAccounts().stream().filter(v -> accountListViewModel.isCurAccount(v)).findFirst();
                optional.ifPresent(account -> accountListViewModel.removeAccount(this, account));
                EventManager.GetInstance().post(new EventConsts.LogoutEvent());
            }, null);
        });
    }




    private void updateLocalProxyView() {
        if (DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual", "CONFIG_IP_PROXY", false)) {
            localProxyIb.setImageResource(R.drawable.img_switch);
        } else {
            localProxyIb.setImageResource(R.drawable.btn_switch_s);
        }
    }

    private void updateHTTPSView() {
        httpsBtn.setImageResource(GlobalSettingManager.GetEnableHttps(mActivity) ? R.drawable.img_switch : R.drawable.btn_switch_s);
    }

    /**
     * Clears any earlier failure view before refetching. On success it updates both the local
     * config and the StudentManager cache. On failure it shows a hint view whose tap repeats this
     * method, with no limit on retries.
     */
    private void updatenotifyData() {
        hideHintView();
        networkManager.getStudentInfo(new RequestListener<StudentInfoResponse>() {
            @Override
            public void onSuccess(StudentInfoResponse studentInfoResponse) {
                studentConfig = studentInfoResponse.studentConfig;
                StudentManager.GetInstance().setStudentInfoResponse(studentInfoResponse);
                updateNotifyView();
            }

            @Override
            public void onFailure(BaseException be, Throwable cause) {
                networkManager.handleNetworkFailure(be, cause);
                showHintView(R.drawable.bg_nonenet, v -> {
                    updatenotifyData();
                });
            }
        });
    }

    private void updateNotifyView() {
        // Leaves the switch image unchanged when no config is available.
        if (this.studentConfig != null) {
            if (this.studentConfig.enableOtherStudentFinishHwNotice) {
                finishHwNotifyBtn.setImageResource(R.drawable.img_switch);
            } else {
                finishHwNotifyBtn.setImageResource(R.drawable.btn_switch_s);
            }
        }
    }

    private void updateLiveView() {
        if (DataUtils.GetPreference(ConfigActivity.this, "com_tiantian_student_config", "LIVE_ENABLE_4G", false)) {
            live4GEnableBtn.setImageResource(R.drawable.img_switch);
        } else {
            live4GEnableBtn.setImageResource(R.drawable.btn_switch_s);
        }
    }

    private void updateVideoCutHandwareView() {
        boolean cut = DataUtils.GetPreference(mActivity, "com_tiantian_student_config", "CONFIG_VIDEOCUT_HANDWARE", false);
        cutVideoHandwareBtn.setImageResource(cut ? R.drawable.img_switch : R.drawable.btn_switch_s);
    }

    /**
     * Looks up the child views by id inside the given row, so every row must use the same item
     * layout. The divider is always hidden, and mark controls the arrow.
     */
    private void updateItem(int resource, String title, String data, boolean mark) {
        View view = findViewById(resource);
        TextView titleTextView = (TextView) view.findViewById(R.id.item_myinfo_title);
        titleTextView.setTextSize(14);
        titleTextView.setText(title);
        TextView dataTextView = (TextView) view.findViewById(R.id.item_myinfo_data);
        dataTextView.setText(data);

        View dividerView = view.findViewById(R.id.item_divider_view);
        dividerView.setVisibility(View.GONE);
        View markView = view.findViewById(R.id.item_myinfo_mark);
        if (mark) {
            markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }
    }

    /**
     * First shows the clearing text with the arrow hidden. File deletion then runs on a new
     * thread, and the web view cache clear and the size refresh are posted back to the main
     * thread.
     */
    private void clearCache() {
        updateItem(R.id.about_clearcache, Utils.getApp().getString(R.string.st_string_id125), Utils.getApp().getString(R.string.st_string_id127), false);
        // Created from the click callback on the main thread, so posts from the worker thread run
        // on the main thread where views may be touched.
        final Handler handler = new Handler();
        new Thread(() -> {
            GlobalSettingManager.ClearFile(ConfigActivity.this, false);
            handler.post(() -> {
                // Any error from the web view cache clear is swallowed, so the row is still
                // restored with the new file size and its arrow.
                try {
                    QbSdk.clearAllWebViewCache(mActivity, true);
                } catch (Throwable t) {
                }
                updateItem(R.id.about_clearcache, Utils.getApp().getString(R.string.st_string_id125), GlobalSettingManager.GetFileSize(), true);
            });

        }).start();
    }
}
