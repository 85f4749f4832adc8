/*
 * Static helpers that pass straight to GlobalSettingManager: mapping a media url to its downloaded
 * file, reading the app id, creating the data folders and recording the opened version. The
 * singleton from getInstance holds no state, since every helper is static.
 */
package com.zalbevia.student.manager;

import android.content.Context;

import org.apache.commons.lang.StringUtils;

import java.io.File;

/**
 * App-wide settings of the question views: where a media url of a question is found on the
 * device, and the WeChat app id.
 */
public class AppConfig {

    private static AppConfig instance;

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The downloaded copy of a question's media url when it is on the device, else the url
     * itself. Empty stays empty.
     */
    public static String resolveUrl(String url) {
        // isEmpty is true for null and for "", so either comes back unchanged.
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        String localPath = GlobalSettingManager.GetDownloadSavePath(url);
        // The local path wins only when a regular file is there; a missing file or a directory at
        // that path falls back to the url.
        if (localPath != null && new File(localPath).isFile()) {
            return localPath;
        }
        return url;
    }

    public static String getWxAppId(Context context) {
        return GlobalSettingManager.GetWxAppId(context);
    }

    /**
     * Makes the folders the app keeps its data in (the cache, homework and test uploads); disk
     * work, so the first-start guide runs it off the main thread.
     */
    public static void initData(Context context) {
        // Return values are ignored; these calls are made only for what they do on disk.
        GlobalSettingManager.GetCachePath();
        GlobalSettingManager.GetAnswerUploadPath();
        GlobalSettingManager.GetEvalRecordCachePath();
    }

    /**
     * The first-start guide of this version was shown: the version is recorded as opened.
     */
    public static void setGuideShown(Context context) {
        GlobalSettingManager.SetLastOpenVersion(context);
    }
}
