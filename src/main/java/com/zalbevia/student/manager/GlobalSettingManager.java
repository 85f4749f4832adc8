/*
 * Static helpers that supply app-wide settings and storage locations. The debug flag is read once
 * from manifest meta-data and cached in a static field. The request base URL comes from a stored
 * preference, an IP-proxy flag or a default address whose protocol follows an HTTPS preference.
 * Cache folders resolve to app-specific external storage, the internal files directory or the SD
 * card Downloads folder, and subfolders are created on demand. The clear methods wipe the image
 * cache, preferences, cache folders and database tables while writing the login token back, and
 * they never touch the "com_tiantian_student_perpetual" store.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.splash.ConfigHelper;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.util.Optional;

// 全局配置信息，控制属性信息均创建在这里
public class GlobalSettingManager {

    private final static String TAG = "GlobalSettingManager";

    /**
     * Manifest meta-data key that IsDebug reads with a default of false.
     */
    private final static String METADATA_ISDEBUG = "ISDEBUG";

    private final static String METADATA_BASEURL = "BASE_URL";

    private final static String METADATA_WXAPPID = "WX_APP_ID";

    private final static String METADATA_CUSTOMCONFIG = "CUSTOM_CONFIG_ID";

    /**
     * Null means the manifest has not been read yet; once set, later calls skip the PackageManager
     * lookup.
     */
    private static Boolean IsDebug;

    private static String BaseUrl;

    private static String wxAppId;

    /**
     * 判断是否开启测试模式
     */
    public static boolean IsDebug(Context ctx) {
        if (IsDebug == null) {
            try {
                ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                // A meta-data block without the ISDEBUG key yields false.
                IsDebug = appInfo.metaData.getBoolean(METADATA_ISDEBUG, false);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return IsDebug;
    }

    /**
     * 获取请求的base url
     */
    public static String GetBaseUrl(Context ctx) {
        // A stored BASE_URL preference overrides the built-in address.
        String baseUrl = DataUtils.GetPreference(ctx, "com_tiantian_student_perpetual", "BASE_URL");
        // Both null and empty stored values fall through to the next choice.
        if (!StringUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        // 开启IP代理时，直接使用IP代理地址
        if (DataUtils.GetPreference(ctx, "com_tiantian_student_perpetual", "CONFIG_IP_PROXY", false)) {
            return "http://203.0.113.10/api/";
        }

        return adjustUrlProtocol(ctx, "https://www.school-portal.example/api/");
    }

    /**
     * Swaps the scheme by plain text replacement, which changes every occurrence of the scheme
     * string, not just the prefix.
     */
    private static String adjustUrlProtocol(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // 只对指定域名生效
        if (!url.contains("school-portal.example")) {
            return url;
        }
        if (GetEnableHttps(context)) {
            return url.replace("http://", "https://");
        } else {
            return url.replace("https://", "http://");
        }
    }

    public static boolean GetEnableHttps(Context context) {
        // Defaults to true, so the HTTPS form is used until the preference is explicitly stored as
        // false.
        return DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "CONFIG_HTTPS_V2", true);
    }

    /**
     * 获取application id
     *
     * @return application id
     */
    public static String GetApplicationId() {
        return "com.zalbevia.student";
    }

    public static String GetWxAppId(Context ctx) {

        // Assigned on the first call and reused afterwards; the Context is not read.
        if (wxAppId == null) {
            wxAppId = "YOUR_WX_APP_ID";
        }

        return wxAppId;
    }

    /**
     * 获取实例资源id
     */
    public static String GetCustomConfigId(Context ctx) {
        return ConfigHelper.getInstance().getCustomConfigId();
    }

    /**
     * Both overloads delegate to ConfigHelper and return the same value.
     */
    public static String GetCustomConfigId() {
        return ConfigHelper.getInstance().getCustomConfigId();
    }

    /**
     * 是否是默认名称
     */
    public static boolean isDefaultCustomConfigId() {
        return "custom_config_id_1".equals(GetCustomConfigId());
    }

    /**
     * 获取机构名称
     */
    public static String getOrgName() {
        return ConfigHelper.getInstance().getOrganizeName();
    }

    /**
     * 获取机构logo
     */
    public static Drawable getOrgIcon() {
        return ConfigHelper.getInstance().getOrgIcon();
    }

    /**
     * A fixed literal, independent of the version_code resource that GetVersionCode parses.
     */
    public static String GetVersionName() {
        return "7.9.34";
    }

    public static int GetVersionCode() {
        String versionStr = Utils.getApp().getString(R.string.version_code);
        try {
            // A resource such as "abc", or an empty one, makes Integer.valueOf throw; the catch
            // returns 2 in that case.
            return Integer.valueOf(versionStr);
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * 获取cache地址，优先使用应用文件目录，否则使用SD卡下载目录
     */
    public static String GetCachePath() {

        // An empty result means no app folder could be found or created, so the SD card Downloads
        // path is used instead. That path can itself be empty.
        if (!StringUtils.isEmpty(getInnerFilePath("cache"))) {
            return getInnerFilePath("cache");
        }

        return getSDCardPath();
    }

    public static String getInnerFilePath(final String type) {
        // Both branches return an absolute directory path ending in "/", or "" when the directory
        // is unavailable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getExternalStoragePath(type);
        } else {
            return getInnerAppPath(type);
        }
    }

    private static String getExternalStoragePath(final String type) {
        File savePath;
        // getExternalFilesDirs returns one entry per storage volume, and the primary volume comes
        // first. An entry can be null, which the check below turns into "".
        File[] files = ContextCompat.getExternalFilesDirs(StudentApp.GetInstance().getApplicationContext(), type);
        if (files != null && files.length > 0) {
            savePath = files[0];
        } else {
            Log.d(TAG, "External filesDir IS NULL");
            savePath = new File(StudentApp.GetInstance().getExternalFilesDir(null), type);
        }
        if (savePath == null) {
            return "";
        }
        // mkdir creates only the last segment, so the parent app folder must already exist for
        // creation to succeed.
        if (!savePath.isDirectory() && !savePath.mkdir()) {
            Log.d(TAG, "External filesDir NOT EXIST");
            return "";
        }
        Log.d(TAG, "file dir:" + savePath.toString());
        // The trailing slash lets callers append subpaths such as "download/" directly.
        return savePath.getAbsolutePath() + "/";
    }

    @NonNull
    private static String getInnerAppPath(final String type) {
        File savePath = new File(StudentApp.GetInstance().getFilesDir(), type);
        if (!savePath.isDirectory() && !savePath.mkdir()) {
            Log.d(TAG, "External filesDir not mounted");
            return "";
        }
        Log.d(TAG, "file dir:" + savePath.toString());
        return savePath.getAbsolutePath() + "/";
    }

    public static String getSDCardPath() {
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            String sdPath = SDCardUtils.getSDCardPathByEnvironment();
            if (StringUtils.isEmpty(sdPath)) {
                return "";
            }
            // Only the Downloads folder is created here. The returned path adds a ttlxStudent_prod
            // segment beneath it.
            File sdCacheFile = new File(new File(sdPath), Environment.DIRECTORY_DOWNLOADS);
            sdCacheFile.mkdirs();
            Log.d(TAG, "file dir:" + sdCacheFile.toString());
            return sdCacheFile.getAbsolutePath() + File.separator + "ttlxStudent_prod" + File.separator;
        } else {
            return "";
        }
    }

    /**
     * The bundle and temp bundle folders are siblings under the same storage root chosen by
     * getInnerFilePath.
     */
    public static String GetJsBundlePath() {

        return getInnerFilePath("android_js_bundle");
    }

    public static String GetJsBundleTempPath() {

        return getInnerFilePath("android_js_bundle_temp");
    }

    public static String GetDownloadSavePath(String fileUrl) {
        if (fileUrl == null || fileUrl.length() == 0) {
            return null;
        }
        return GetDownloadPath() + URLUtil.guessFileName(fileUrl, null, null);
    }

    private static String GetDownloadPath() {
        String path = GetCachePath() + "download/";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 作业上传图片的目录
     */
    public static String GetAnswerUploadPath() {
        // mkdirs creates both the hw and upload levels when they are missing.
        String path = GetCachePath() + "hw/upload/";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 评测录音缓存的目录
     */
    public static String GetEvalRecordCachePath() {
        String path = GetCachePath() + "eval/upload/";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static long GetUpdatedId(Context context) {
        // Returns -1 when no download id is stored. Because ClearPreference wipes
        // "com_tiantian_student", it also returns -1 after a clear.
        return DataUtils.GetPreference(context, "com_tiantian_student",
                "UPDATE_DOWNLOAD_ID", -1L);
    }

    public static void SetUpdateId(Context context, long downloadId) {
        DataUtils.SetPreference(context, "com_tiantian_student",
                "UPDATE_DOWNLOAD_ID", downloadId);
    }

    public static String GetFileSize() {
        // Adds the cache folder size to the image cache size before formatting the total as a
        // readable string.
        return CommonUtils.GetFileSizeStr(DataUtils.GetFolderSize(new File(GlobalSettingManager.GetCachePath()))
                + ImageManager.GetInstance().getCacheSize());
    }

    /**
     * Steps run in order: image cache, homepage image, preferences, cache folder, external cache
     * dir, then database. An exception stops the remaining steps, and its stack trace is printed.
     */
    public static void ClearFile(Context ctx, boolean removeDB) {
        try {
            ImageManager.GetInstance().clearCache(ctx);
            StudentManager.GetInstance().setHomepageImageResponse(null);
            ClearPreference(ctx);
            DataUtils.DeleteFolderFile(GlobalSettingManager.GetCachePath(), false);
            // getExternalCacheDir can return null when external storage is unavailable; Optional
            // then skips the delete.
            Optional.ofNullable(ctx.getExternalCacheDir()).map(File::getAbsolutePath).ifPresent(path -> {
                DataUtils.DeleteFolderFile(path, false);
            });
            // true empties every table, false only the tables that hold cached data.
            if (removeDB) {
                SqliteManager.GetInstance(ctx).clearAllTables();
            } else {
                SqliteManager.GetInstance(ctx).clearTablesForCache();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void ClearPreference(Context ctx) {

        DataUtils.ClearPreference(ctx, "rn_storage");

        DataUtils.ClearPreference(ctx, "vapp_storage");

        // 保持登录状态
        String token = StudentManager.GetInstance(ctx).getToken();
        DataUtils.ClearPreference(ctx, "com_tiantian_student");
        StudentManager.GetInstance(ctx).setTokenStr(token);
    }

    /*
     * 清除缓存，但保留rn存储；removeDB 为 true 时清空所有表，否则只清空缓存表
     * */
    public static void ClearFileFirst(Context ctx, boolean removeDB) {
        try {
            ImageManager.GetInstance().clearCache(ctx);
            StudentManager.GetInstance().setHomepageImageResponse(null);
            ClearPreferenceFirst(ctx);
            DataUtils.DeleteFolderFile(GlobalSettingManager.GetCachePath(), false);
            Optional.ofNullable(ctx.getExternalCacheDir()).map(File::getAbsolutePath).ifPresent(path -> {
                DataUtils.DeleteFolderFile(path, false);
            });
            if (removeDB) {
                SqliteManager.GetInstance(ctx).clearAllTables();
            } else {
                SqliteManager.GetInstance(ctx).clearTablesForCache();
            }
        } catch (Exception ex) {
            Log.e(TAG, "ClearFileFirst -> e: ", ex);
        }
    }

    /**
     * Identical to ClearPreference, except that "rn_storage" is left intact.
     */
    public static void ClearPreferenceFirst(Context ctx) {
        DataUtils.ClearPreference(ctx, "vapp_storage");

        // 保持登录状态
        String token = StudentManager.GetInstance(ctx).getToken();
        DataUtils.ClearPreference(ctx, "com_tiantian_student");
        StudentManager.GetInstance(ctx).setTokenStr(token);
    }

    /**
     * Example: a fresh install stores nothing, so -1 is compared and any version code such as 120
     * gives true. After SetLastOpenVersion stores 120, the result is false until a build with a
     * higher code runs. The clear methods do not reset the value, because it lives in the
     * perpetual store.
     */
    public static boolean IsFirstOpen(Context ctx) {
        // 上次进入的版本标识码
        final int versionCode = DataUtils.GetPreference(ctx, "com_tiantian_student_perpetual",
                "LAST_OPEN_VERSION_CODE", -1);
        return GetVersionCode() > versionCode;
    }

    /**
     * Until this runs, IsFirstOpen keeps returning true for the current build.
     */
    public static void SetLastOpenVersion(Context ctx) {
        // 更新最新进入的版本标识码
        DataUtils.SetPreference(ctx, "com_tiantian_student_perpetual",
                "LAST_OPEN_VERSION_CODE", GetVersionCode());
    }

    /**
     * True only for that single custom configuration id.
     */
    public static boolean isMeiYu() {
        return "custom_config_id_7279".equals(GetCustomConfigId());
    }

}
