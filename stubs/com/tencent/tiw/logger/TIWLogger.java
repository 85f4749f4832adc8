// Stand-in for the Tencent interactive-whiteboard logger (com.tencent.tiw.logger.TIWLogger):
// writes each entry to logcat and appends it as one JSON line to <fileDir>/<business>.log.
package com.tencent.tiw.logger;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TIWLogger {
    private static final String TAG = "TIWLogger";
    private TIWLoggerConfig mConfig;

    public TIWLogger(Context context) {
    }

    public void setConfig(TIWLoggerConfig config) {
        mConfig = config;
    }

    public void log(TIWLogParam param) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", System.currentTimeMillis());
            json.put("level", param.level);
            json.put("module", param.module);
            json.put("action", param.actionName);
            json.put("param", param.actionParam);
            json.put("ext", param.actionExt);
            json.put("jsonExt", param.jsonExt);
            json.put("errorCode", param.errorCode);
            json.put("errorDesc", param.errorDesc);
            json.put("errorStack", param.errorStack);
            if (mConfig != null) {
                json.put("business", mConfig.business);
                json.put("userId", mConfig.userId);
                json.put("sdkVersion", mConfig.nativeSdkVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String line = json.toString();
        Log.println(param.errorCode != 0 ? Log.ERROR : Log.INFO, TAG, line);
        if (mConfig == null || mConfig.fileDir == null) {
            return;
        }
        File dir = new File(mConfig.fileDir);
        dir.mkdirs();
        String name = (mConfig.business == null ? "tiw" : mConfig.business) + ".log";
        try (FileWriter writer = new FileWriter(new File(dir, name), true)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            Log.w(TAG, "log file not written: " + e.getMessage());
        }
    }
}
