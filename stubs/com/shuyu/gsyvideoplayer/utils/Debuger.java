// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.Debuger): switches the player's debug log on.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static boolean sDebug = false;

    public static void enable() {
        sDebug = true;
    }

    public static void printfLog(String log) {
        if (sDebug && log != null) {
            Log.d(TAG, log);
        }
    }
}
