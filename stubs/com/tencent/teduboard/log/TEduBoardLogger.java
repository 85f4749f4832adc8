// Stand-in for the whiteboard SDK's logger (com.tencent.teduboard.log.TEduBoardLogger): logcat.
package com.tencent.teduboard.log;

import android.util.Log;

public class TEduBoardLogger {
    private static final String TAG = "TEduBoard";

    public static void log(String module, String action, String message) {
        Log.i(TAG, module + " " + action + " " + message);
    }
}
