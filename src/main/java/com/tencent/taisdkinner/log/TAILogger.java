/*
 * Wraps one shared logger instance behind static methods. init creates it once and applies a
 * configuration, and log builds a parameter object from its arguments and writes it at level 2.
 * init must run first, because write calls the logger without a null check.
 */
package com.tencent.taisdkinner.log;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tiw.logger.TIWLogParam;
import com.tencent.tiw.logger.TIWLogger;
import com.tencent.tiw.logger.TIWLoggerConfig;

public class TAILogger {
    private static TIWLogger logger;

    public static void init(Context context, TIWLoggerConfig config) {
        // Later init calls keep the existing logger and only replace its configuration.
        if (logger == null) {
            logger = new TIWLogger(context);
        }
        logger.setConfig(config);
    }

    private static TIWLogParam buildParam(int level, String module, String action, String apiName, String subAction,
                                          String jsonExt, int errorCode, String errorDesc, Throwable error) {
        TIWLogParam param = new TIWLogParam();
        param.level = level;
        param.module = module;
        param.actionName = action;
        // apiName is the only text field forced to a value: null or empty becomes an empty string.
        // An empty subAction, jsonExt or errorDesc leaves the param's defaults untouched.
        param.actionParam = TextUtils.isEmpty(apiName) ? "" : apiName;
        if (!TextUtils.isEmpty(subAction)) {
            param.actionExt = subAction;
        }

        if (!TextUtils.isEmpty(jsonExt)) {
            param.jsonExt = jsonExt;
        }
        param.errorCode = errorCode;
        if (!TextUtils.isEmpty(errorDesc)) {
            param.errorDesc = errorDesc;
        }
        if (error != null) {
            // Only the top stack frame is kept, not the whole trace.
            param.errorStack = error.getStackTrace()[0].toString();
        }
        return param;
    }

    private static void write(int level, String module, String action, String apiName, String subAction,
                              String jsonExt, int errorCode, String errorDesc, Throwable error) {
        TIWLogParam param = buildParam(level, module, action, apiName, subAction, jsonExt,
                errorCode, errorDesc, error);
        logger.log(param);
    }

    /**
     * 记录行为（action）日志，级别为2
     *
     * @param module    模块名称（如TAISDK）
     * @param action    当前动作名称
     * @param apiName   接口名，可选
     * @param subAction 子动作名称
     * @param jsonExt   其他扩展数据（日志体以JSON形式）
     */
    public static void log(String module, String action, String apiName, String subAction, String jsonExt) {
        write(2, module, action, apiName, subAction, jsonExt, 0, null, null);
    }


}
