/*
 * Uploads a log string to a log-collection endpoint, or keeps it locally when there is no network.
 * Online, the UTF-8 bytes are gzip-compressed and posted as an octet stream, with the app key from
 * manifest meta-data and the uncompressed size in the query. The post is asynchronous, so
 * uploadLog returns before the outcome is known, and a failed post folds the log's records into
 * the locally stored array.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploader {
    /**
     * Reads the app-key entry from the application's meta-data, trimmed and with single quotes
     * removed; a missing entry makes toString throw, which like any other failure yields an empty
     * string.
     */
    private static String getAppKey(Context context) {
        String appKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {

                String value = appInfo.metaData.get("IFLYTEK_APPKEY").toString();
                if (!TextUtils.isEmpty(value)) {
                    appKey = value.trim();
                    if (appKey.contains("'")) {
                        appKey = appKey.replace("'", "");
                    }
                }
            }

            if (TextUtils.isEmpty(appKey)) {
            }
        } catch (Exception e) {
        }
        return appKey;
    }

    public static void uploadLog(Context mContext, String logStr) {
        try {
            if (NetworkStatus2.isNetworkAvailable(mContext)) {
                byte[] data = logStr.getBytes("utf-8");
                byte[] compressed = LogCompressor.gzipCompress(data);
                String appkey = getAppKey(mContext);
                // size is the uncompressed byte count, not the gzip length, and an empty app key
                // is replaced by a placeholder id.
                String requestStr = "product=freelog" +
                        "&appid=" + (TextUtils.isEmpty(appkey) ? "YOUR_APP_ID" : appkey) +
                        "&size=" + data.length +
                        "&source=daas" +
                        "&pv=0.1";
                String url = "http://log.example/log?" + requestStr;
                postLog(mContext, logStr, url, compressed);
            } else {
                // Offline, the whole log string goes to the local file, not just its records.
                LocalLogWriter.writeLogFile(mContext, logStr);
            }
        } catch (Exception e) {
            // Any failure here is printed and the log is dropped.
            e.printStackTrace();
        }
    }

    private static void postLog(final Context mContext, final String logStr, String url, byte[] data) {
        // A new client is built for every upload; the callbacks below run on the client's threads,
        // not the caller's.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        Request request = new Request.Builder().
                url(url).
                post(requestBody).
                build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The file holds a plain records array, so only the records go back, ahead of
                // anything saved since.
                try {
                    // logStr must parse as an object holding logs.records; otherwise the catch
                    // swallows the error and nothing is written.
                    JSONArray records = JSONObject.parseObject(logStr).getJSONObject("logs").getJSONArray("records");
                    String localLogContent = LocalLogWriter.readLogFile(mContext);
                    if (!TextUtils.isEmpty(localLogContent)) {
                        // The stored text must be a JSON array; if parseArray throws, control goes
                        // to the catch and the file is left unchanged.
                        records.addAll(JSONArray.parseArray(localLogContent));
                    }
                    LocalLogWriter.writeLogFile(mContext, records.toJSONString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx response whose rsp.code is "0" counts as success, and that only
                // prints a message; other responses are ignored and nothing is saved locally.
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getJSONObject("rsp").getString("code").equals("0")) {
                        System.out.println("上传成功！");
                    }
                }
            }
        });
    }
}
