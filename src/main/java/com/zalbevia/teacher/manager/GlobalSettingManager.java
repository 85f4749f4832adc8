/*
 * Static helpers that resolve the API and web base URLs from stored settings, pick and create
 * storage folders for caches, downloads, uploads and JS bundles, and report or clear cached data.
 * The URL methods read the "com_tiantian_teacher_setting" preferences: a stored override wins,
 * then the IP proxy flag, then the default host with its protocol set by the HTTPS flag. Every
 * cache-derived path builds on GetCachePath, which returns a folder path ending in a separator, or
 * an empty string when no folder could be created. Clearing caches wipes several preference groups
 * but keeps the login token.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.splash.ConfigHelper;
import com.zalbevia.common.utils.ImageKtUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;

public class GlobalSettingManager {

    private static final String TAG = "GlobalSettingManager";


    public static String GetApplicationId() {
        return "com.zalbevia.student";
    }

    public static String GetVersionName(Context context) {
        return "7.9.34";
    }
    
    
       /**
         * 获取 Api 地址
         * @param context
         * @return
         */
        public static String GetBaseUrl(Context context) {
            // A stored BASE_URL preference overrides the built-in address.
            String baseUrl = DataUtils.GetPreference(context, "com_tiantian_teacher_setting", "BASE_URL");
            // A null or empty stored value falls through to the proxy check and then the default
            // host.
            if (!StringUtils.isEmpty(baseUrl)) {
                return baseUrl;
            }
            // The proxy address is returned directly, not through adjustUrlProtocol, so it stays
            // http whatever the HTTPS setting is.
            if (DataUtils.GetPreference(context, "com_tiantian_teacher_setting", "CONFIG_IP_PROXY", false)) {
                return "http://203.0.113.10/api/";
            }

            return adjustUrlProtocol(context, "https://www.edu-portal.example/api/");
        }

        private static String adjustUrlProtocol(Context context, String url) {
            if (StringUtils.isEmpty(url)) {
                return url;
            }
            //外网的接口且不使用反向代理的时候，根据https设置选择url协议
            if (!url.contains("edu-portal.example")) {
                return url;
            }

            return GetEnableHttps(context) ? url.replace("http://", "https://") : url.replace("https://", "http://");
        }

        /**
         * Defaults to true when nothing is stored, so a fresh install uses https for the default
         * host.
         */
        public static boolean GetEnableHttps(Context context) {
            return DataUtils.GetPreference(context, "com_tiantian_teacher_setting", "CONFIG_HTTPS_V2", true);
        }

        public static String GetWebUrl(Context context) {
            if (DataUtils.GetPreference(context, "com_tiantian_teacher_setting", "CONFIG_IP_PROXY", false)) {
                return "http://203.0.113.10/";
            }
            return adjustUrlProtocol(context, "https://www.edu-portal.example/");
        }


    public static int GetVersionCode(Context context) {
        String versionCodeStr = Utils.getApp().getString(R.string.version_code);
        int versionCode = 2;
        try {
            // If the version_code resource is not a plain integer, the parse throws and the
            // fallback value 2 is returned.
            versionCode = Integer.valueOf(versionCodeStr);
        } catch (Exception e) {
        }
        return versionCode;
    }


    private static String wxAppId;

    public static String GetWxAppId(Context context) {
        // The value is assigned on the first call and then reused from the static field.
        if (wxAppId == null) {
            wxAppId = "YOUR_WX_APP_ID";
        }
        return wxAppId;
    }


    public static String GetCachePath() {

        // Each call to getInnerFilePath may create the folder, so it runs twice here; the SD card
        // path is used only when both attempts return an empty string, and that path may be empty
        // too.
        if (!StringUtils.isEmpty(getInnerFilePath("cache"))) {
            return getInnerFilePath("cache");
        }
        // 否则使用外部sd卡
        return getSDCardPath();

    }
    
    /**
     * When external storage is mounted but its folder cannot be made, this returns "" without
     * trying internal storage.
     */
    public static String getInnerFilePath(String cacheFile) {
        // 先判断外部存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 有SDCard的情况下，使用SDCard下的路径
            return getExternalStoragePath(cacheFile);
        }

        // 否则使用应用内置存储路径
        return getInnerAppPath(cacheFile);
    }

    private static String getExternalStoragePath(String cacheFile) {
        File[] filesDirs = ContextCompat.getExternalFilesDirs(Utils.getApp(), cacheFile);

        File cacheDir = null;
        // An empty array falls back to a folder of this name under the default external files
        // directory.
        if(filesDirs.length <= 0) {
            Log.d(TAG, "External filesDir IS NULL");
            cacheDir = new File(Utils.getApp().getExternalFilesDir(null), cacheFile);
        } else  {
            // The first entry is the primary external volume; entries can be null when that volume
            // is unavailable, which the next check turns into "".
            cacheDir = filesDirs[0];
        }

        if (cacheDir == null) {
            // External storage is not currently mounted
            return "";
        }

        if (!cacheDir.isDirectory()) {
            // mkdir creates only the last folder level, so this fails if the parent is missing.
            if (!cacheDir.mkdir()) {
                // 不能创建目录
                Log.d(TAG, "External filesDir NOT EXIST");
                return "";
            }
        }
        Log.d(TAG, "file dir:" + cacheDir.toString());
        // 目录存在，那么我们可以使用该缓存文件夹了
        return cacheDir.getAbsolutePath() + File.separator;
    }

    private static String getInnerAppPath(String cacheFile) {
        // 内部存储路径 data/data/<package_name>/files/<cacheFile>
        File cacheDir = new File(Utils.getApp().getFilesDir(), cacheFile);
        if (!cacheDir.isDirectory()) {
            if (!cacheDir.mkdir()) {
                Log.d(TAG, "External filesDir not mounted");
                return "";
            }
        }
        Log.d(TAG, "file dir:" + cacheDir.toString());
        // 目录存在，那么我们可以使用该缓存文件夹了
        return cacheDir.getAbsolutePath() + File.separator;
    }

    public static String getSDCardPath() {
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            String sdCardPathByEnvironment = SDCardUtils.getSDCardPathByEnvironment();
            if (StringUtils.isEmpty(sdCardPathByEnvironment)) {
                return "";
            }
            // mkdirs creates the Downloads folder, but the "ttlxTeacher_prod" subfolder in the
            // returned path is not created here; callers such as GetDownloadPath create their own
            // subfolders with mkdirs.
            File fatherFile = new File(new File(sdCardPathByEnvironment), Environment.DIRECTORY_DOWNLOADS);
            fatherFile.mkdirs();
            Log.d(TAG, "file dir:" + fatherFile.toString());
            return fatherFile.getAbsolutePath() + File.separator + "ttlxTeacher_prod" + File.separator;
        }
        return "";
    }

    public static String GetJsBundlePath() {
        return getInnerFilePath("android_js_bundle");
    }

    public static String GetJsBundleTempPath() {
        return getInnerFilePath("android_js_bundle_temp");
    }

    public static boolean IsDebug(Context context) {
        return false;
    }

    /**
     * The file name is guessed from the URL, so ".../files/report.pdf" saves as "report.pdf"
     * inside the download folder.
     */
    public static String GetDownloadSavePath(String url) {
        if (url == null || url.length() == 0) {
            return null;
        } else {

            return GetDownloadPath() + URLUtil.guessFileName(url, null, null);
        }
    }

    private static String GetDownloadPath() {
        // GetCachePath already ends with a separator, so "download/" is appended directly; if it
        // returns "", the result is the relative path "download/".
        String path = GetCachePath() + "download/";
        File f = new File(path);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return path;
    }

    public static String GetHwUploadCachePath() {
        // The leading slash after the cache path's trailing separator gives a doubled separator,
        // which File treats as one.
        String path = GetCachePath() + "/hw/upload/";
        File f = new File(path);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return path;
    }

    public static String GetLiveuploadCachePath() {
        String path = GetCachePath() + "/live/upload/";
        File f = new File(path);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return path;
    }

    public static String GetFileSize() {
        long folderSize = 0;
        File file = new File(GetCachePath());
        folderSize = DataUtils.GetFolderSize(file);
        // Adds the cache folder size to the image cache size before formatting it as one string.
        return CommonUtils.GetFileSizeStr(folderSize + ImageManager.GetInstance().getCacheSize());
    }

    public static void ClearFile(Context context) {
        DataUtils.DeleteFolderFile(GlobalSettingManager.GetCachePath(), false);
        DataUtils.DeleteFolderFile(context.getExternalCacheDir().getAbsolutePath(), false);
        ImageManager.GetInstance().clearCache();
        // Preferences are cleared after the files, and ClearPreference keeps the token, so the
        // user stays logged in after a cache clear.
        ClearPreference(context);
        ImageKtUtils.deleteImageCache(context);
    }

    public static void ClearPreference(Context context) {
        DataUtils.ClearPreference(context, "rn_storage");
        DataUtils.ClearPreference(context, "vapp_storage");
        // The token must be read before "com_tiantian_teacher" is cleared and written back
        // afterwards; reversing the order would lose it.
        String token = com.zalbevia.teacher.manager.TeacherManager.GetInstance(context).getToken();
        DataUtils.ClearPreference(context, "com_tiantian_teacher");
        com.zalbevia.teacher.manager.TeacherManager.GetInstance(context).setTokenStr(token);
    }

    public static String GetRecordCachePath() {
        // Unlike the other path helpers, this result has no trailing separator, so callers must
        // add one before appending a file name.
        String path = GetCachePath() + "/hw/record/cache";
        File f = new File(path);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return path;
    }


    public static String GetCustomConfigId(Context context) {
        return ConfigHelper.getInstance().getCustomConfigId();
    }


    public static String GetCustomConfigId() {
        return ConfigHelper.getInstance().getCustomConfigId();
    }

    public static boolean isDefaultCustomConfigId() {
        // True only while ConfigHelper reports the default config ID.
        return "custom_config_id_1".equals(GetCustomConfigId());
    }

    public static String getOrgName() {
        return ConfigHelper.getInstance().getOrganizeName();
    }

    public static Drawable getOrgIcon() {
        return ConfigHelper.getInstance().getOrgIcon();
    }


    public static void SetUpdateId(Context context, long value) {
        DataUtils.SetPreference(context, "com_tiantian_teacher", "UPDATE_DOWNLOAD_ID", value);
    }

    public static long GetUpdatedId(Context context) {
        // Returns -1 when no download ID has been stored.
        return DataUtils.GetPreference(context, "com_tiantian_teacher", "UPDATE_DOWNLOAD_ID", -1L);
    }

    public static boolean IsFirstOpen(Context context) {
        // The value is stored as a long and cast to int; the default of -1 means version code 2
        // compares 2 > -1, so the first run reports true until SetLastOpenVersion stores the code.
        int lastOpenVersoinCode = (int)DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "LAST_OPEN_VERSION_CODE", -1L);
        return GetVersionCode(context) > lastOpenVersoinCode;
    }

    public static void SetLastOpenVersion(Context context) {
        // After this runs, IsFirstOpen stays false until a build with a higher version code is
        // installed.
        DataUtils.SetPreference(context, "com_tiantian_student_perpetual", "LAST_OPEN_VERSION_CODE", GetVersionCode(context));
    }

}
