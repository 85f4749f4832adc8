/*
 * Three groups of static helpers: JSON conversion through fastjson, typed reads and writes of
 * SharedPreferences selected by file name and key, and file work (folder size, recursive delete,
 * file length). It also builds request signatures by concatenating parameters with a secret and
 * hashing the result with md5. List and object preferences are stored as JSON strings through the
 * String SetPreference, so they share its rule that a null value removes the key. Every write uses
 * commit, so it completes before the call returns.
 */
package com.zalbevia.student.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DataUtils {
    
    public static String Obj2JsonStr(Object obj) {
        if (obj == null)
            return null;
        else
            return JSON.toJSONString(obj);
    }

    /**
     * Like Obj2JsonStr, but writes repeated objects out in full instead of as "$ref" links.
     */
    public static String Obj2JsonStrWithoutReference(Object obj) {
        if (obj == null)
            return null;
        else
            return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T JsonStr2Obj(String jsonStr, Class<T> clazz) {
        if (jsonStr == null)
            return null;
        else
            return JSON.parseObject(jsonStr, clazz);
    }

    /**
     * Unlike the Class overload, parse errors here are swallowed and yield null, so null means
     * either no input or bad JSON.
     */
    public static Object JsonStr2Obj(String jsonStr, Type type) {
        if (jsonStr == null)
            return null;
        else
            try {
                return JSON.parseObject(jsonStr, type);
            } catch (Exception e) {
                return null;
            }
    }

    public static List Str2ObjList(String jsonStr, Class clazz) {
        // An empty or null string gives null; malformed JSON throws from parseArray.
        if (StringUtils.isEmpty(jsonStr))
            return null;
        else
            return JSON.parseArray(jsonStr, clazz);
    }

    /**
     * Typed form of Str2ObjList: an empty or null string yields an empty list instead of null.
     */
    public static <T> List<T> Str2ObjListV2(String jsonStr, Class<T> clazz) {
        if (StringUtils.isEmpty(jsonStr))
            return new ArrayList<>();
        else
            return JSON.parseArray(jsonStr, clazz);
    }

    public static void SetPreference(Context context, String name, String key, String value) {
        // Mode 0 is Context.MODE_PRIVATE; the same file name must be used when reading the value
        // back.
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = settings.edit();
        // A null value removes the key, so a later GetPreference returns null as if the key had
        // never been set.
        if (value == null) {
            editor.remove(key);
            editor.commit();
        } else {
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static String GetPreference(Context context, String name, String key) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        return settings.getString(key, null);
    }

    public static void DelPreference(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public static void SetPreferenceList(Context context, String name, String key, List<?> list) {
        SetPreference(context, name, key, list != null ? DataUtils.Obj2JsonStr(list) : null);
    }

    /**
     * Returns null when the key is absent and elements of clazz otherwise; the JSON must have been
     * written by SetPreferenceList or in the same shape.
     */
    public static List GetPreferenceList(Context context, String name, String key, Class clazz) {
        String s = GetPreference(context, name, key);
        if (s != null)
            return DataUtils.Str2ObjList(s, clazz);
        else
            return null;
    }

    public static void SetPreferenceObject(Context context, String name, String key, Object obj) {
        SetPreference(context, name, key, obj != null ? Obj2JsonStr(obj) : null);
    }

    /**
     * Returns null when the key is absent and otherwise parses the JSON as clazz, so a stored
     * value of another class can fail to parse.
     */
    public static Object GetPreferenceObject(Context context, String name, String key, Class clazz) {
        String s = GetPreference(context, name, key);
        if (s != null)
            return DataUtils.JsonStr2Obj(s, clazz);
        else
            return null;
    }


    public static void SetPreference(Context context, String name, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int GetPreference(Context context, String name, String key, int d) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        return settings.getInt(key, d);
    }

    public static void SetPreference(Context context, String name, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long GetPreference(Context context, String name, String key, long d) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        return settings.getLong(key, d);
    }

    public static void SetPreference(Context context, String name, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean GetPreference(Context context, String name, String key, boolean d) {
        SharedPreferences settings = context.getSharedPreferences(name, 0);
        return settings.getBoolean(key, d);
    }

    /**
     * clear preference data
     *
     * @param context
     * @param name
     */
    public static void ClearPreference(Context context, String name) {
        context.getSharedPreferences(name, 0).edit().clear().commit();
    }

    /**
     * delete single preference data
     *
     * @param context
     * @param name
     * @param key
     */
    public static void ClearSinglePreference(Context context, String name, String key) {
        context.getSharedPreferences(name, 0).edit().remove(key).commit();
    }
    
    public static long GetFolderSize(File file) {
        long size = 0;
        // get the list of files & directories in the given folder
        try {
            // listFiles returns null for a non-directory or an unreadable folder, and the null
            // length access is caught and gives 0. A failing subfolder only loses its own share,
            // because the recursive call catches its own error.
            File flist[] = file.listFiles();
            for (int i = 0; i < flist.length; i++) {
                // check if its a folder, if it is then also get the folder size
                if (flist[i].isDirectory()) {
                    size = size + GetFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes depth-first: every child is removed with deleteThisPath true, and the given path
     * itself only when deleteThisPath is set; a directory is removed only if it is empty after its
     * children have gone.
     */
    public static boolean DeleteFolderFile(String filePath, boolean deleteThisPath) {
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {// 如果是目录下的文件
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    DeleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {// 如果是文件，删除
                    file.delete();
                } else {// 目录
                    if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                        file.delete();
                    }
                }
            }
            // Results of File.delete are not checked, so true only means no exception was thrown.
            return true; //删除文件夹成功
        } catch (Exception e) {
            e.printStackTrace();
            return false; //删除文件夹失败
        }
    }
    /**
     * 生成签名
     *
     * @param params 原参数
     * @param secret app_secret
     */
    public static String getRequestSignature(Map<String, String> params, String secret) {
        return md5(getSignBaseString(params, secret));
    }

    /**
     * 取得用于生成签名用的字符串
     *
     * @param params 原参数
     * @param secret app_secret
     */
    public static String getSignBaseString(Map<String, String> params, String secret) {
        // Writes key=value pairs with no separator, in the map's own iteration order, then the
        // secret: {a=1, b=2} with secret "s" gives "a=1b=2s". The server can only check the result
        // if it uses the same order, which a sorted map makes fixed.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        sb.append(secret);
        return sb.toString();
    }

    /**
     * md5算法生成32位小写字符串
     *
     * @param src
     */
    public static final String md5(String src) {
        try {
            // Hashes the UTF-8 bytes and returns 32 lowercase hex characters, or null if the
            // digest or charset is unavailable; a null src throws a NullPointerException.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(src.getBytes("utf-8"));
            byte[] events = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (int event : events) {
                // & 0xff turns the signed byte into 0 to 255, so -1 becomes "ff"; single digits
                // are padded, so 10 becomes "0a".
                String hex = Integer.toHexString(event & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);

            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isListEmpty(List list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isListNotEmpty(List list) {
        return !isListEmpty(list);
    }


    /**
     * 取得文件大小（传统方式）
     *
     * @param file
     */
    public static long getFileSizeBylength(File file) {
        // File.length returns 0 for a missing file.
        return file.length();
    }

    /**
     * 获取指定文件大小
     *
     * @param file
     * @throws IOException
     */
    @SuppressWarnings("resource")
    public static long getFileSizeByChannel(File file) throws IOException {
        // Unlike getFileSizeBylength, a missing file throws FileNotFoundException here.
        FileInputStream fis = new FileInputStream(file);
        FileChannel fc = fis.getChannel();
        return fc.size();
    }


}
