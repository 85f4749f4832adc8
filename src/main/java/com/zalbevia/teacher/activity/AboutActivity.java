/*
 * Builds the About screen: a logo and version line, a column of tappable rows that open the
 * feedback, privacy, agreement and change log pages, and a hidden diagnostics area. Six taps on
 * the device-info text within three seconds append device and account details to that text and
 * reveal a log-upload row. That row zips the log folder on a background thread and uploads it,
 * using runOnUiThread to update the loading indicator and messages. The change log row and its red
 * dot are rebuilt whenever the window regains focus, so a badge consumed on the change log list
 * disappears on return.
 */
package com.zalbevia.teacher.activity;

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
import com.zalbevia.student.R;
import com.zalbevia.student.activity.PrivacySettingActivity;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AboutActivity extends BaseActivity {
    /**
     * Accumulates the text of the device-info view; it starts with the organisation line and grows
     * once, when the hidden details are revealed.
     */
    StringBuilder deviceInfo;
    TextView deviceInfoTextView;
    /**
     * Set by the first qualifying tap burst so the details are appended only once; later bursts do
     * nothing.
     */
    boolean hasShowDeviceInfo;

    /**
     * Launches this screen from any context; no extras are passed.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Row that starts the log upload; it is made visible by the tap burst.
     */
    LinearLayout uploadInteractLiveLogLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_about);
        initAboutView();
        deviceInfoTextView = (TextView) findViewById(R.id.about_device_info);
        deviceInfo = new StringBuilder();
        // The initial text is just the organisation name followed by a fixed string resource.
        deviceInfo.append(GlobalSettingManager.getOrgName() + Utils.getApp().getString(R.string.te_string_id13));
        deviceInfoTextView.setText(deviceInfo.toString());

        deviceInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shift the tap history left one slot and record this tap at the end, so hits
                // holds the times of the last six taps with the oldest at index 0.
                System.arraycopy(hits, 1, hits, 0, hits.length - 1);
                hits[hits.length - 1] = System.currentTimeMillis();
                // Fires when the oldest of the six recorded taps is no more than HIT_EXPIRE_TIME
                // before the newest. Example: first tap at 10000 ms and sixth at 12500 ms gives
                // 10000 >= 9500, so it fires; slots still at 0 from construction never pass, so
                // fewer than six taps cannot fire.
                if (hits[0] >= (hits[hits.length - 1] - HIT_EXPIRE_TIME)) {
                    if (!hasShowDeviceInfo) {
                        hasShowDeviceInfo = true;
                        showDeviceInfo();
                        uploadInteractLiveLogLl.setVisibility(View.VISIBLE);
                        // The row appears unclickable and only becomes clickable 1500 ms later, so
                        // taps landing on it in that window do not start an upload.
                        uploadInteractLiveLogLl.setClickable(false);
                        uploadInteractLiveLogLl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadInteractLiveLogLl.setClickable(true);
                            }
                        }, 1500);
                    }

                }
            }
        });
    }

    /**
     * Window, in milliseconds, within which all six taps must fall.
     */
    final int HIT_EXPIRE_TIME=3000;
    /**
     * Timestamps of the last taps; the array length sets how many taps the gesture needs.
     */
    long[] hits = new long[6];


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rebuilt on every focus gain, not only on create, so the red dot reflects badge changes
        // made on the change log list after the user returns.
        if (hasFocus) {
            updateChangeLogViews();
        }
    }

    private void initAboutView() {
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uses the title field when it has text, otherwise a default string resource;
        // StringUtils.isEmpty treats null as empty.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.te_string_id14) : title);

        ImageView appLogos = (ImageView) findViewById(R.id.about_logo);
        appLogos.setImageDrawable(GlobalSettingManager.getOrgIcon());
        final TextView version = (TextView) findViewById(R.id.about_version);
        final String versionPrefix = GlobalSettingManager.getOrgName();
        // Shows only the organisation name and version name; the long-press handler below extends
        // it.
        version.setText(versionPrefix + " " + GlobalSettingManager.GetVersionName(this));
        version.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press appends the version code and a DEBUG or PROD suffix chosen by the
                // build check, so version name N and code C give "<org> N.C.PROD" on a non-debug
                // build.
                if (GlobalSettingManager.IsDebug(AboutActivity.this)) {
                    version.setText(versionPrefix + " " + GlobalSettingManager.GetVersionName(AboutActivity.this) + "." + GlobalSettingManager.GetVersionCode(AboutActivity.this) + ".DEBUG");
                } else {
                    version.setText(versionPrefix + " " + GlobalSettingManager.GetVersionName(AboutActivity.this) + "." + GlobalSettingManager.GetVersionCode(AboutActivity.this) + ".PROD");
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // The account of the first entry in the teacher's account list is shown as the bound phone
        // row.
        String phoneNumber = TeacherManager.GetInstance().getTeacherInfoResponse().teacher.accountList.get(0).account;

        // No mark and a null listener: this row is display-only.
        setAboutItem(R.id.bindphone, Utils.getApp().getString(R.string.te_string_id15), phoneNumber, false, null);
        //反馈
        setAboutItem(R.id.about_feedback, Utils.getApp().getString(R.string.te_string_id16), null, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Strips "/api/" from the base URL to get the web root, then appends the
                        // feedback page with app version, device model, SDK level and the session
                        // token as query parameters; String.replace removes every occurrence, not
                        // only the trailing one.
                        String url = GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + String.format("/web/student/feedback.vhtml?appVersion=%s&device=%s&deviceVersion=%s&platform=teacher&token=%s",
                                GlobalSettingManager.GetVersionName(mActivity), DeviceUtils.getModel() + "", Build.VERSION.SDK_INT + "", TeacherManager.GetInstance().getToken());
                        LexueWebViewActivity.Start(mActivity, url, Utils.getApp().getString(R.string.te_string_id16));
                    }
                });
        //隐私设置
        setAboutItem(R.id.about_privacy_setting, "隐私设置", null, true,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacySettingActivity.Companion.start(mActivity);
                }
            });
        //服务协议
        setAboutItem(R.id.about_user_service_agreement, Utils.getApp().getString(R.string.te_string_id18), null, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Configuration custom_config_id_1 gets the plain agreement page with its
                        // own title; every other configuration adds custom=true and reuses the
                        // row's title.
                        if (StringUtils.equals("custom_config_id_1", GlobalSettingManager.GetCustomConfigId(mActivity))) {
                            LexueWebViewActivity.Start(mActivity,
                                    GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/service_agreement.vhtml",
                                    Utils.getApp().getString(R.string.te_string_id19));
                        } else {
                            LexueWebViewActivity.Start(mActivity,
                                    GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/service_agreement.vhtml?custom=true",
                                    Utils.getApp().getString(R.string.te_string_id18));
                        }

                    }
                });
        //隐私策略页面
        setAboutItem(R.id.about_user_privacy, Utils.getApp().getString(R.string.te_string_id21), null, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same split as the service agreement: the plain policy page for
                        // custom_config_id_1, the custom=true variant for every other
                        // configuration.
                        if (StringUtils.equals("custom_config_id_1", GlobalSettingManager.GetCustomConfigId(mActivity))) {
                            LexueWebViewActivity.Start(mActivity,
                                    GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/privacy_policy.vhtml",
                                    Utils.getApp().getString(R.string.te_string_id22));
                        } else {
                            LexueWebViewActivity.Start(mActivity,
                                    GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + "/web/student/privacy_policy.vhtml?custom=true",
                                    Utils.getApp().getString(R.string.te_string_id21));
                        }

                    }
                });
        //上传日志页面
        uploadInteractLiveLogLl = (LinearLayout) findViewById(R.id.upload_interact_live_log_ll);
        // Tapping starts zipping and uploading the logs on a background thread.
        uploadInteractLiveLogLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipLog();
            }
        });
    }

    private void updateChangeLogViews(){
        // For custom_config_id_1 the change log row is hidden entirely and no badge check happens.
        if ("custom_config_id_1".equals(GlobalSettingManager.GetCustomConfigId(this))){
            findViewById(R.id.about_changelog).setVisibility(View.GONE);
            return;
        }
        // Empty data hides the data text, so the row shows only its title, mark and the red dot
        // set below.
        setAboutItem(R.id.about_changelog,Utils.getApp().getString(R.string.te_string_id25),"",true,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeLogListActivity.Start(AboutActivity.this);
            }
        });
        // The row's right-icon slot is reused as the unread red dot.
        final ImageView redDotView = (ImageView) findViewById(R.id.about_changelog).findViewById(R.id.item_about_rightIcon);
        redDotView.setImageResource(R.drawable.ic_reddot);

        // The dot shows only while BadgeManager still holds data for badge 102;
        // ChangeLogListActivity consumes that badge when the newest entry is first opened.
        redDotView.setVisibility((BadgeManager.GetInstance().getBadgeData((byte) 102)!=null?View.VISIBLE:View.GONE));
    }

    /**
     * Fills one included row layout: the title is always set, the data text is shown only when
     * non-empty, the mark view follows isShow, and the click listener is replaced (null for
     * display-only rows).
     */
    private void setAboutItem(int id,String title,String data,boolean isShow,View.OnClickListener listener){
        final View item = findViewById(id);
        TextView itemTitle = (TextView) item.findViewById(R.id.item_about_title);
        itemTitle.setText(title);
        final TextView itemData = (TextView)item.findViewById(R.id.item_about_data);
        if (StringUtils.isNotEmpty(data)) {
            itemData.setVisibility(View.VISIBLE);
            itemData.setText(data);
        }else{
            itemData.setVisibility(View.GONE);
        }
        item.findViewById(R.id.item_about_mark).setVisibility(isShow?View.VISIBLE:View.GONE);
        item.setOnClickListener(listener);
    }

    private void showDeviceInfo(){
        // Appends to the builder that already holds the organisation line, so the view ends with
        // that line followed by these key:value lines, each ending in a newline.
        deviceInfo.append("SDKVersion:" + DeviceUtils.getSDKVersionCode() + "\n");

        TeacherInfoResponse teacherInfoResponse = TeacherManager.GetInstance(this).getTeacherInfoResponse();
        // The mobile line is skipped unless the response, the teacher and a non-empty account list
        // are all present.
        if (null != teacherInfoResponse && null != teacherInfoResponse.teacher && !DataUtils.isListEmpty(teacherInfoResponse.teacher.accountList)) {
            String mobile = teacherInfoResponse.teacher.accountList.get(0).account;
            deviceInfo.append("mobile:" + mobile + "\n");
        }
        deviceInfo.append("appVersion:" + GlobalSettingManager.GetVersionName(this) + "." + GlobalSettingManager.GetVersionCode(this) + "\n");
        deviceInfo.append("deviceManufacturer:" + DeviceUtils.getManufacturer() + "\n");
        deviceInfo.append("deviceModel:" + DeviceUtils.getModel() + "\n");
        String androidId = DeviceUtils.getAndroidID();
        deviceInfo.append("androidId:" + androidId + "\n");

        if (null != teacherInfoResponse && null != teacherInfoResponse.teacher) {
            deviceInfo.append("teacherId:" + teacherInfoResponse.teacher.id + "\n");
        }
        deviceInfo.append("RN_SDK_Version:1.9.0\n");
        // Reads a stored version string; when none is stored, the literal text null is shown.
        String version = DataUtils.GetPreference(this, "com_tiantian_student_perpetual", "RN_JS_VERSION");
        deviceInfo.append("RN_JS_Version:" + (null != version ? version : "null") + "\n");
        // The view is updated once, after all lines are appended.
        deviceInfoTextView.setText(deviceInfo.toString());
    }

    //压缩log
    private void zipLog(){
        // Listing, deleting and zipping files block, so this work runs on a cached pool thread.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logDir = GlobalSettingManager.getInnerFilePath("log")+"tencent";
                    String zipPath = GlobalSettingManager.getInnerFilePath("log")+"interactlivelog.zip";
                    List<File> listFiles = FileUtils.listFilesInDir(logDir);
                    // With no log files nothing happens: no loading indicator and no message.
                    if (DataUtils.isListEmpty(listFiles))
                        return;
                    // Loading is shown only after logs are found; hideLoading first clears any
                    // indicator already on screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showLoading(Utils.getApp().getString(R.string.te_string_id28),BaseActivity.STYLE_TRANSPARENT);
                        }
                    });
                    // Removes a previous archive so zipFile writes a fresh one.
                    FileUtils.delete(zipPath);
                    // A false result means zipping failed; the else branch shows the same message
                    // as an IOException.
                    boolean hasZip = ZipUtils.zipFile(logDir,zipPath);
                    if (hasZip){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The upload is started from the UI thread, and its callbacks
                                // below update the UI.
                                UploadFileManager.getInstance().uploadFile(zipPath, new ProgressRequestListener<UploadResultResponse>() {
                                    @Override
                                    public void onSuccess(final UploadResultResponse response) {
                                        // After a successful upload both the log folder and the
                                        // archive are removed, so the next upload holds only newer
                                        // logs.
                                        FileUtils.delete(logDir);
                                        FileUtils.delete(zipPath);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // UI updates after the upload are posted back to the
                                                // UI thread.
                                                hideLoading();
                                                String url = "http://"+response.bucketName+"./cos.ap-beijing.myqcloud.com/"+response.fileName;
                                                showText(Utils.getApp().getString(R.string.te_string_id29));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(BaseException e, Throwable error) {
                                        hideLoading();
                                        // Upload errors are reported through the shared network
                                        // manager.
                                        networkManager.handleNetworkFailure(e, error);
                                    }

                                    @Override
                                    public void onProgress(float percent) {

                                    }
                                });
                            }
                        });

                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showText(Utils.getApp().getString(R.string.te_string_id30));
                            }
                        });
                    }
                } catch (final IOException e) {
                    // Zip I/O errors show the same failure message as a false zip result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showText(Utils.getApp().getString(R.string.te_string_id30));
                        }
                    });
                }
            }
        });
    }
}
