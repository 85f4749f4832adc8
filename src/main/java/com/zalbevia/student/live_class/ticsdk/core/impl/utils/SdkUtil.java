/*
 * Checks whether the calling process is the app's main process. It looks up the current pid in the
 * system's running-process list and compares the name found there with the package name.
 * isMainProcess treats a missing name as the main process, so a failed lookup lets initialisation
 * go ahead.
 */
package com.zalbevia.student.live_class.ticsdk.core.impl.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Process helpers of the classroom core. IM and TRTC may only be initialised in the app's main
 * process, not in the push or web-view processes.
 */
public class SdkUtil {

    /**
     * True when the calling process is the main process, whose name is the package name. When the
     * system gives no process list, the caller is taken to be the main process.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        return processName == null || processName.equals(context.getPackageName());
    }

    /**
     * Returns null when the activity manager or its process list is unavailable, or when no entry
     * carries this process's pid.
     */
    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
