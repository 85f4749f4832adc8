// Stand-in for the iFlytek XIoT SDK's log helper (com.iflytek.xiot.client.util.XiotLog), which the
// XIoT sources in the tree import but which exists nowhere: it writes to the Android log.
package com.iflytek.xiot.client.util;

import android.util.Log;

public class XiotLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
