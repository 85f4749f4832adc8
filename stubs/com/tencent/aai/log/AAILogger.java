// Stand-in for Tencent ASR's log switch (com.tencent.aai.log.AAILogger); the stand-in SDK writes
// no log of its own, so the settings are only kept.
package com.tencent.aai.log;

import android.content.Context;

public class AAILogger {
    private static boolean sNeedLogFile;
    private static int sLogLevel;

    public static void setNeedLogFile(boolean needLogFile, Context context) {
        sNeedLogFile = needLogFile;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }
}
