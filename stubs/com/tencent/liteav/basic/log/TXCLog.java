// Stand-in for Tencent LiteAV (com.tencent.liteav.basic.log.TXCLog): the SDK's internal log, to
// Android's log.
package com.tencent.liteav.basic.log;

import android.util.Log;

public class TXCLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
