/*
 * Builds the about screen: the org icon, the version text, rows that open the changelog, feedback,
 * privacy settings, the user agreement and the privacy policy, and a phone row filled from the
 * logged-in student. Each row is a shared item layout that updateItem fills and
 * initItemClickListener wires. Six taps on the device-info text within three seconds append device
 * details once and reveal a row that zips the live log folder on a background thread, uploads it
 * and reports the result. The changelog row and its red dot are refreshed whenever the window
 * regains focus.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ZipUtils;
import com.zalbevia.common.log.LogUpload;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class AboutActivity extends BaseActivity {
    StringBuilder deviceInfo;

    TextView deviceInfoTextView;
    LinearLayout uploadInteractLiveLogLl;
    /**
     * Set on the first successful tap burst, so device details are appended to deviceInfo only
     * once; later bursts do nothing.
     */
    boolean hasShowDeviceInfo;

    /**
     * Static launcher with no extras; the screen builds everything from managers in onCreate.
     */
    public static void Start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * EventBus subscriber for push clicks: only messages whose type appears in their own
     * jumpCoverTypes open a cover page, and a null payload is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PushClickEvent event) {
        BasePushResponse baseMsg = (BasePushResponse) event.getData();
        if (baseMsg != null && baseMsg.jumpCoverTypes.contains(baseMsg.type)) {
            gotoHwCover(this, baseMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        addBackBtn();
        // Uses the inherited title when it is non-empty, otherwise the default string resource.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id65): title);

        ((ImageView) findViewById(R.id.about_org_icon)).setImageDrawable(GlobalSettingManager.getOrgIcon());

        final TextView version = (TextView) findViewById(R.id.about_version);
        final String orgName = GlobalSettingManager.getOrgName();
        version.setText(orgName + " " + GlobalSettingManager.GetVersionName());
        // A long press appends the version code, plus a .DEBUG suffix on debug builds; for name
        // 2.3 and code 45 the text becomes the org name followed by 2.3.45.DEBUG.
        version.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                if (GlobalSettingManager.IsDebug(AboutActivity.this)) {
                    version.setText(orgName + " " + GlobalSettingManager.GetVersionName() + "." + GlobalSettingManager.GetVersionCode() + ".DEBUG");
                } else {
                    version.setText(orgName + " " + GlobalSettingManager.GetVersionName() + "." + GlobalSettingManager.GetVersionCode());
                }

                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        //版本日志
        initItemClickListener(R.id.about_changelog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeLogListActivity.Start(AboutActivity.this);
            }
        });

        //意见反馈
        initItemClickListener(R.id.about_feedback,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every /api/ segment is removed from the base URL so the web page path attaches
                // to the server root; the query carries the app version, the device model, the
                // Android SDK level and the student token.
                String feedbackUrl = GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + String.format("/web/student/feedback.vhtml?appVersion=%s&device=%s&deviceVersion=%s&platform=student&token=%s",
                        GlobalSettingManager.GetVersionName(),
                        DeviceUtils.getModel() + "",
                        Build.VERSION.SDK_INT + "",
                        StudentManager.GetInstance().getToken());
                LexueWebViewActivity.Start(mActivity, feedbackUrl, Utils.getApp().getString(R.string.st_string_id66));
            }
        });
        updateItem(R.id.about_feedback, Utils.getApp().getString(R.string.st_string_id66), null, true);
        updateItem(R.id.about_privacy_setting, "隐私设置", null, true);
        initItemClickListener(R.id.about_privacy_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转隐私设置页
                PrivacySettingActivity.Companion.start(mActivity);
            }
        });

        //用户服务协议
        initItemClickListener(R.id.about_user_service_agreement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed custom config id opens the agreement without the custom=true query and
                // with its own title; every other config adds custom=true. The privacy policy row
                // below follows the same rule.
                if (StringUtils.equals("custom_config_id_1", GlobalSettingManager.GetCustomConfigId(mActivity))) {
                    LexueWebViewActivity.Start(mActivity, GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/service_agreement.vhtml", Utils.getApp().getString(R.string.st_string_id68));
                } else {
                    LexueWebViewActivity.Start(mActivity, GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/service_agreement.vhtml?custom=true", Utils.getApp().getString(R.string.st_string_id69));
                }
            }
        });
        updateItem(R.id.about_user_service_agreement, Utils.getApp().getString(R.string.st_string_id69), null, true);

        //隐私政策
        initItemClickListener(R.id.about_user_privacy, v -> {
            if (StringUtils.equals("custom_config_id_1", GlobalSettingManager.GetCustomConfigId(mActivity))) {
                LexueWebViewActivity.Start(mActivity, GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/privacy_policy.vhtml", Utils.getApp().getString(R.string.st_string_id71));
            } else {
                LexueWebViewActivity.Start(mActivity, GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/privacy_policy.vhtml?custom=true", Utils.getApp().getString(R.string.st_string_id72));
            }
        });

        updateItem(R.id.about_user_privacy,Utils.getApp().getString(R.string.st_string_id72),null,true);

        // Fills the phone row from the first account in the cached student info, or leaves it
        // empty.
        updateAboutItemView();

        //设备信息
        deviceInfoTextView = findViewById(R.id.about_device_info);
        deviceInfo = new StringBuilder();
        deviceInfo.append(GlobalSettingManager.getOrgName() + Utils.getApp().getString(R.string.st_string_id75));
        deviceInfoTextView.setText(deviceInfo.toString());
        deviceInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hits is a sliding window of the last six tap times: shifting left drops the
                // oldest so the newest can go in the last slot.
                System.arraycopy(hits, 1, hits, 0, hits.length - 1);
                //左移后记录本次点击时间，若HIT_EXPIRE_TIME内连续点击满hits.length次，则显示设备信息
                hits[hits.length - 1] = System.currentTimeMillis();
                // Example: taps at 0, 500, 1000, 1500, 2000 and 2500 ms leave hits[0]=0, which is
                // not below 2500-3000=-500, so the burst counts; unfilled slots hold 0, so fewer
                // than six taps never pass.
                if (hits[0] >= (hits[hits.length - 1] - HIT_EXPIRE_TIME)) {
                    if (!hasShowDeviceInfo) {
                        hasShowDeviceInfo = true;
                        showDeviceInfo();
                        uploadInteractLiveLogLl.setVisibility(View.VISIBLE);
                        // The revealed upload row ignores taps for its first 1500 ms and becomes
                        // clickable when the posted runnable runs.
                        uploadInteractLiveLogLl.setClickable(false);
                        uploadInteractLiveLogLl.postDelayed(() -> {
                            uploadInteractLiveLogLl.setClickable(true);
                        }, 1500);
                    }
                }
            }
        });

        // The tap listener above reads this field only when clicked, which is after onCreate has
        // assigned it here.
        uploadInteractLiveLogLl = findViewById(R.id.upload_interact_live_log_ll);
        uploadInteractLiveLogLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zipLog();
            }
        });
    }

    private void updateAboutItemView(){
        // Falls back to an empty string when the student info, the student or the account list is
        // missing; otherwise the first account is shown.
        String mobile = (StudentManager.GetInstance().getStudentInfoResponse() == null
                || StudentManager.GetInstance().getStudentInfoResponse().student == null
                || DataUtils.isListEmpty(StudentManager.GetInstance().getStudentInfoResponse().student.accountList))
                ? "" : StudentManager.GetInstance().getStudentInfoResponse().student.accountList.get(0).account;

        updateItem(R.id.about_changephone,Utils.getApp().getString(R.string.st_string_id76),StudentManager.GetInstance().getStudentInfoResponse() == null ? "" : mobile,false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshing on every focus gain lets the changelog red dot reflect badge changes made
        // while another screen was on top.
        if (hasFocus) {
            updateChangeLogViews();
        }
    }

    private void updateChangeLogViews() {
        //自定义的，直接隐藏
        if ("custom_config_id_1".equals(GlobalSettingManager.GetCustomConfigId())) {
            findViewById(R.id.about_changelog).setVisibility(View.GONE);
            return;
        }

        updateItem(R.id.about_changelog,Utils.getApp().getString(R.string.st_string_id77),"",true);
        ImageView rightIcon = findViewById(R.id.about_changelog).findViewById(R.id.item_myinfo_rightIcon);
        rightIcon.setImageResource(R.drawable.ic_reddot);
        // The red dot shows only while BadgeManager holds badge data for the id passed here.
        rightIcon.setVisibility(BadgeManager.GetInstance().getBadgeData((byte) 102)!=null?View.VISIBLE:View.GONE);
    }

    /**
     * Fills one shared item layout: the title on the left, optional data text on the right, and
     * the mark view shown or gone according to rightArrowVisible.
     */
    private void updateItem(int resId, String leftText, String rightText, boolean rightArrowVisible) {
        View itemView = findViewById(resId);
        ((TextView) itemView.findViewById(R.id.item_myinfo_title)).setText(leftText);
        ((TextView) itemView.findViewById(R.id.item_myinfo_data)).setText(rightText);
        View rightView = itemView.findViewById(R.id.item_myinfo_mark);
        if (rightArrowVisible) {
            rightView.setVisibility(View.VISIBLE);
        } else {
            rightView.setVisibility(View.GONE);
        }
    }

    private void initItemClickListener(int resId, View.OnClickListener listener) {
        findViewById(resId).setOnClickListener(listener);
    }

    /**
     * HIT_EXPIRE_TIME is in milliseconds because it is compared with System.currentTimeMillis
     * values; hits starts as six zeros.
     */
    final int HIT_EXPIRE_TIME = 3 * 1000;
    long[] hits = new long[6];

    /**
     * Appends to the builder that already holds the intro text, so the intro stays on top; the
     * phone and student id lines appear only when the student info contains them.
     */
    private void showDeviceInfo() {
        deviceInfo.append("SDKVersion:" + DeviceUtils.getSDKVersionCode() + "\n");
        StudentInfoResponse studentInfoResponse = StudentManager.GetInstance(this).getStudentInfoResponse();
        if (studentInfoResponse != null && studentInfoResponse.student != null && !DataUtils.isListEmpty(studentInfoResponse.student.accountList)) {
            String mobile = studentInfoResponse.student.accountList.get(0).account;
            deviceInfo.append("mobile:" + mobile + "\n");
        }
        deviceInfo.append("appVersion:" + GlobalSettingManager.GetVersionName() + "." + GlobalSettingManager.GetVersionCode() + "\n");
        deviceInfo.append("deviceManufacturer:" + DeviceUtils.getManufacturer() + "\n");
        deviceInfo.append("deviceModel:" + DeviceUtils.getModel() + "\n");
        deviceInfo.append("androidId:" + DeviceUtils.getAndroidID() + "\n");
        if (studentInfoResponse != null && studentInfoResponse.student != null) {
            deviceInfo.append("studentId:" + studentInfoResponse.student.id + "\n");
        }
        deviceInfo.append("RN_SDK_Version:" + "1.9.0" + "\n");
        String jsVersion = DataUtils.GetPreference(this, "com_tiantian_student_perpetual", "RN_JS_VERSION");
        // A missing stored JS version is shown as the text null rather than left blank.
        deviceInfo.append("RN_JS_Version:" + (jsVersion == null ? "null" : jsVersion) + "\n");

        deviceInfoTextView.setText(deviceInfo.toString());
        // The same device details go to the about-page log channel.
        LogUpload.uploadAboutPageLog(this, "AboutActivity");
    }

    private void zipLog() {
        // Listing and zipping run on a cached pool thread; every view change and the upload call
        // are posted back with runOnUiThread.
        ThreadUtils.getCachedPool().execute(() -> {
            try {
                String srcFilePath = GlobalSettingManager.getInnerFilePath("log") + "tencent";
                String destFilePath = GlobalSettingManager.getInnerFilePath("log")  + "interactlivelog.zip";
                List<File> fileList = FileUtils.listFilesInDir(srcFilePath);
                // With no log files, the task returns before any loading view is shown, so the tap
                // has no visible effect.
                if (DataUtils.isListEmpty(fileList)) {
                    return;
                }
                // Any earlier loading view is hidden before the transparent one appears.
                runOnUiThread(() -> {
                    hideLoading();
                    showLoading(Utils.getApp().getString(R.string.st_string_id81), STYLE_TRANSPARENT);
                });
                // The previous archive is deleted first, so each zip starts without it.
                FileUtils.delete(destFilePath);
                boolean isZipSuccess = ZipUtils.zipFile(srcFilePath, destFilePath);
                if (isZipSuccess) {
                    runOnUiThread(() -> {
                        // The upload starts on the main thread, and the loading view stays up
                        // until success or failure arrives.
                        UploadFileManager.getInstance().uploadFile(destFilePath, new ProgressRequestListener<UploadResultResponse>() {
                            @Override
                            public void onSuccess(UploadResultResponse response) {
                                // After a successful upload, both the source log folder and the
                                // archive are deleted, so the next upload contains only newer
                                // logs.
                                FileUtils.delete(srcFilePath);
                                FileUtils.delete(destFilePath);

                                runOnUiThread(() -> {
                                    hideLoading();
                                    String logUrl = "http://" + response.bucketName + ".cos.ap-beijing.myqcloud.com/" + response.fileName;
                                    AboutActivity.this.showText(Utils.getApp().getString(R.string.st_string_id82));
                                });
                            }

                            @Override
                            public void onFailure(BaseException exception, Throwable throwable) {
                                // An upload error hides the loading view and hands the exception
                                // to the shared network failure handler, leaving both files on
                                // disk.
                                hideLoading();
                                networkManager.handleNetworkFailure(exception,throwable);
                            }

                            @Override
                            public void onProgress(float percentDone) {
                            }
                        });
                    });
                }else {
                    // When zipping reports false, the loading view is hidden and a failure text is
                    // shown; no upload is attempted.
                    runOnUiThread(() -> {
                        hideLoading();
                        AboutActivity.this.showText(Utils.getApp().getString(R.string.st_string_id83));
                    });
                }
            }catch (IOException e) {
                // An IOException from listing, deleting or zipping ends the same way as a failed
                // zip.
                runOnUiThread(() -> {
                    hideLoading();
                    AboutActivity.this.showText(Utils.getApp().getString(R.string.st_string_id83));
                });
            }
        });
    }
}
