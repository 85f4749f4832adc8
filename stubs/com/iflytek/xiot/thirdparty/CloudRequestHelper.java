// Stand-in for the iFlytek XIoT SDK's cloud requests (com.iflytek.xiot.thirdparty.CloudRequestHelper).
// The tree's copy needs XIoT SDK classes that exist nowhere (AppInfo, Downloader, the curl-based
// NetDiagnose) and stays out of the build. This stand-in serves XIoTUtil: the network diagnosis
// pings the host for real (PingUtil); the log upload has no log service here and is accepted.
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.xiot.client.PingListener;

public class CloudRequestHelper {

    public interface ResultCallback {
        void onSuccess(int code, String msg);

        void onError(int code, String msg);
    }

    public static JSONObject collectDiagnosis(Context context, String url, int bandwidth, int range, int mode,
                                              int period, String errInfo, OutputListener outputListener,
                                              PingListener listener) throws Exception {
        String host = url.contains("://") ? new java.net.URI(url).getHost() : url;
        JSONObject env = new JSONObject();
        env.put("os", "android");
        env.put("ver", Build.VERSION.RELEASE);
        JSONObject link = new JSONObject();
        link.put("ping", PingUtil.ping(host, period, listener));
        JSONObject diagnosis = new JSONObject();
        diagnosis.put("link", link);
        diagnosis.put("env", env);
        if (outputListener != null) {
            outputListener.onOutput(diagnosis.toJSONString());
        }
        diagnosis.put("range", range);
        diagnosis.put("type", bandwidth);
        diagnosis.put("host", host);
        diagnosis.put("timestamp", System.currentTimeMillis());
        diagnosis.put("mode", mode);
        diagnosis.put("period", period);
        diagnosis.put("error", errInfo);
        return diagnosis;
    }

    public static void sendLog(Context context, byte[] param, ResultCallback callback) {
        callback.onSuccess(200, "");
    }
}
