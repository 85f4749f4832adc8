/*
 * Runs before the React Native page opens. It checks the server for a newer JS bundle, passing the
 * version stored in preferences, and may download and unpack it. It then always hands off to
 * ReactPageActivity through gotoRNPage and finishes. The stored version, the RN_JS_PATH preference
 * and the bundle and temp directories must agree, so onCreate repairs a version left without a
 * bundle path, and unpacking keeps a backup of the old bundle.
 */
package com.zalbevia.teacher.VAPPSdk.react_native;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ZipUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.DownloadListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.RNUpdateResponse;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

/**
 * 检测是否需要更新js代码包，不需要更新或更新结束后打开RN页面
 */
public class UpdateReactActivity extends BaseActivity {
    public static final String INTENT_OPEN_PARAMS = "INTENT_OPEN_PARAMS";

    public static void Start(Context context, VAppParams openParams) {
        Intent intent = new Intent(context, UpdateReactActivity.class);
        intent.putExtra(INTENT_OPEN_PARAMS, DataUtils.Obj2JsonStr(openParams));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_update_react);

        String lastRNJSVersion = DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual", "RN_JS_VERSION");
        //记录了版本号，但js包路径为空，则需要清除残余文件和版本号
        if (StringUtils.isNotEmpty(lastRNJSVersion) && StringUtils.isEmpty(StudentApp.getJSBundleFilePath())) {
            DataUtils.ClearSinglePreference(this, "com_tiantian_student_perpetual", "RN_JS_VERSION");
            //清除rn残留缓存
            FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundlePath());
            FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundleTempPath());
            // Nulling the local copy makes the check below ask as if no bundle were installed.
            lastRNJSVersion = null;
        }

        showLoading(null, STYLE_TRANSPARENT);
        networkManager.checkRNUpdate("1.9.0", "QuestionBankRN", lastRNJSVersion,
                new RequestListener<RNUpdateResponse>() {
            @Override
            public void onSuccess(RNUpdateResponse data) {
                if (data.hasUpdate) {
                    hideLoading();
                    // A forced update offers only a confirm button, which starts the download. The
                    // optional case also offers cancel, which opens the page with the bundle
                    // already present.
                    if (data.forceUpdate) {
                        DialogUtils.showConfirmDialog(mActivity, data.rnUpdateLog.desc, v -> updateJsBundle(data));
                    } else {
                        DialogUtils.showConfirmCancelDialog(mActivity, data.rnUpdateLog.desc, v -> updateJsBundle(data), v -> gotoRNPage());
                    }
                } else {
                    gotoRNPage();
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawData) {
                hideLoading();
                // A failed check does not block the user: the page opens with whatever bundle is
                // already installed or packaged, and the error is reported afterwards.
                gotoRNPage();
                networkManager.handleNetworkFailure(exception, rawData);
            }
        });
    }

    /**
     * Opens the page only if a downloaded bundle path is recorded or a bundle ships in assets;
     * otherwise it shows a message. finish() runs in both cases, so this activity never stays on
     * the back stack.
     */
    private void gotoRNPage() {
        //js包文件不存在时，阻止rn页面的启动
        if (StringUtils.isNotEmpty(StudentApp.getJSBundleFilePath()) || isJsBundleAssetsExist()) {
            ReactPageActivity.Start(mActivity, getIntent().getStringExtra(INTENT_OPEN_PARAMS));
        } else {
            showText(Utils.getApp().getString(R.string.te_string_id1570));
        }
        finish();
    }

    /**
     * 判断assets目录中是否存在bundle文件
     */
    private boolean isJsBundleAssetsExist() {
        InputStream is = null;
        // Opening the asset is the existence test: success returns true, an IOException falls
        // through to false, and the finally block closes the stream on both paths.
        try {
            is = this.getAssets().open("index.android.bundle");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void updateJsBundle(RNUpdateResponse response) {
        showLoading(null, STYLE_TRANSPARENT);
        // The archive is saved to a path derived from its URL. Progress updates are ignored, and
        // the transparent loading overlay stays up until the download and unpack finish.
        networkManager.downloadFile(response.rnUpdateLog.url, GlobalSettingManager.GetDownloadSavePath(response.rnUpdateLog.url), true, new DownloadListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess(File file) {
                // Moving and unzipping run on a cached background pool; only the final UI work
                // returns to the main thread.
                ThreadUtils.getCachedPool().execute(() -> {
                    try {
                        // The current bundle directory is first moved to the temp path as a
                        // backup, so a failed unzip can be undone by moving it back.
                        FileUtils.move(GlobalSettingManager.GetJsBundlePath(), GlobalSettingManager.GetJsBundleTempPath());
                        ZipUtils.unzipFile(file, new File(GlobalSettingManager.GetJsBundlePath()));
                        //记录根目录
                        DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "RN_JS_PATH", GlobalSettingManager.GetJsBundlePath() + "android");
                        //记录版本号，将在下次检测更新的时候，作为条件传递
                        DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "RN_JS_VERSION", response.rnUpdateLog.version);
                        // The backup is deleted only after both preferences are written; if any
                        // step throws IOException, the catch moves the backup back instead.
                        FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundleTempPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileUtils.move(GlobalSettingManager.GetJsBundleTempPath(), GlobalSettingManager.GetJsBundlePath());
                        ToastUtils.showShort(e.getMessage());
                    }
                    // Whether the update succeeded or was rolled back, the page is then opened
                    // with whatever bundle is in place.
                    runOnUiThread(() -> {
                        hideLoading();
                        gotoRNPage();
                    });
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawData) {
                hideLoading();
                gotoRNPage();
                networkManager.handleNetworkFailure(exception, rawData);
            }
        });
    }
}
