/*
 * Gives one process-wide entry point for network diagnosis and multi-address ping. getNetDisgnose
 * works on its own thread: it collects diagnosis data through CloudRequestHelper, reports progress
 * to the given listeners, then publishes the result through the MQTT client. If an XIotException
 * is thrown, it instead uploads the collected JSON as a log and reports whether that upload
 * worked. ping hands its arguments straight to PingUtil.
 */
package com.iflytek.xiot.client;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.xiot.thirdparty.CloudRequestHelper;
import com.iflytek.xiot.thirdparty.OutputListener;
import com.iflytek.xiot.thirdparty.PingUtil;

public class XIoTUtil {
    /**
     * volatile, so the double-checked creation in createInstance hands other threads a fully built
     * instance.
     */
    private static volatile XIoTUtil instance = null;

    private Context context = null;

    /**
     * This context is kept for the singleton's whole lifetime and is used by every diagnosis and
     * log upload.
     */
    private XIoTUtil(Context context) {
        this.context = context;
    }

    public static XIoTUtil createInstance(Context context) {
        if (instance == null) {
            synchronized (XIoTUtil.class) {
                if (instance == null) {
                    instance = new XIoTUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取sdk扩展工具类
     *
     * @param context 上下文
     * @return
     */
    public static XIoTUtil getInstance(Context context) {
        // Delegates to createInstance, so the first context passed in is the one kept.
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    /**
     * 上传网络诊断结果
     *
     * @param host           域名/ip
     * @param outputListener 诊断过程输出回调
     * @param pingListener   ping回调
     */
    public void getNetDisgnose(final String host, final int count, final OutputListener outputListener, final PingListener pingListener) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    // If this call throws, params is still the empty object created above, and
                    // that empty object is what the fallback upload sends.
                    params = CloudRequestHelper.collectDiagnosis(context, host, 0, 0, 3, count, "", outputListener, pingListener);
                    if (null != outputListener) {
                        outputListener.onOutput("success: netdiagnose service is over");
                    }
                    XIotMessage xIotMessage = new XIotMessage();
                    XIotMqttClient.getInstance().publishNetDisgnoseReply(xIotMessage, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only an XIotException triggers the log upload. Any other exception is
                    // printed, and the listeners hear nothing further.
                    if (e instanceof XIotException) {
                        CloudRequestHelper.sendLog(context, params.toString().getBytes(), new CloudRequestHelper.ResultCallback() {
                            @Override
                            public void onError(int status, String errorMsg) {
                                if (null != outputListener) {
                                    outputListener.onOutput("netdiagnose data is upload fail");
                                }
                            }

                            @Override
                            public void onSuccess(int status, String body) {
                                if (null != outputListener) {
                                    outputListener.onOutput("netdiagnose data is upload success");
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * 多ip ping检测
     *
     * @param host         域名/ip
     * @param pingListener ping回调
     * @return
     */
    public String ping(String host, int count, PingListener pingListener) {
        return PingUtil.ping(host, count, pingListener);
    }
}
