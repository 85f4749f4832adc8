/*
 * Accumulates foreground time in milliseconds per key in the "com_tiantian_student" preferences.
 * onResume stamps the start, onPause adds the elapsed span to the stored total, and getCurStatTime
 * reports the total plus the running span without saving it. setKey must be called first, and
 * onResume before each onPause, because all of them share the static key and lastResumeTime.
 */
package com.zalbevia.student.utils;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

public class StudyTimeStatUtils {

    public static String key;

    public static long lastResumeTime;
    public static void setKey(String key){
        StudyTimeStatUtils.key = key;
    }

    public static void onResume(){
        lastResumeTime = System.currentTimeMillis();

    }
    public static void onPause(){
        long curStamp = System.currentTimeMillis();
        long toAdd = curStamp - lastResumeTime;

        long stored = (long) DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student", key, (long)0);
        // Example: with 60000 stored and a resume 5000 ms ago, 65000 is written back.
        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student", key, toAdd + stored);
    }
    public static long getCurStatTime(){
        long curStamp = System.currentTimeMillis();
        long toAdd = curStamp - lastResumeTime;
        long stored = (long) DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student", key, (long)0);

        long result = toAdd + stored;

        Log.d("StudyTimeStatUtils", "Key: "  +key + "-----" + "Stat Time: " + CommonUtils.GetHourMinSecString(result));

        return result;
    }

    public static void clear(){
        DataUtils.ClearSinglePreference(Utils.getApp(), "com_tiantian_student", key);
    }
}
