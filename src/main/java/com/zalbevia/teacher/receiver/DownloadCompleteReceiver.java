/*
 * Listens for DownloadManager's completion broadcast. When the finished download's id matches the
 * stored update id, it builds the expected APK file name from the saved version preference. It
 * then looks for that file in the app's external downloads directory and opens the package
 * installer on it.
 */
package com.zalbevia.teacher.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * 这里可以取得下载的id，这样就可以知道哪个文件下载完成了。适用与多个下载任务的监听
         */
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            // The fallback -1 is used when the extra is missing, so such a broadcast matches only
            // if the stored id is also -1.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == GlobalSettingManager.GetUpdatedId(context)) {
                String fileName = "zalbevia_teacher_" + DataUtils.GetPreference(context, "com_tiantian_teacher", "UPDATE_DOWNLOAD_VERSION") + ".apk";
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                // If the file is absent, nothing happens and no installer opens.
                if (FileUtils.isFileExists(file)) {
                    Uri downloadFileUri = UriUtils.file2Uri(file);
                    Intent installIntent = new Intent();
                    // NEW_TASK is required because the activity is started from a receiver's
                    // context, not from an activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setAction(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    installIntent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    context.startActivity(installIntent);
                }
            }
        }
    }
}
