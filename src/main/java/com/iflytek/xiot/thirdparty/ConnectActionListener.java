/*
 * Relays the outcome of an asynchronous MQTT connect or disconnect request back to the client,
 * then to the optional caller callback. A connect success marks the connection established. A
 * disconnect outcome of either kind marks it closed. A connect failure reports a connection
 * failure unless the cause is an authentication error.
 */
package com.iflytek.xiot.thirdparty;

import com.iflytek.xiot.client.util.XiotLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * MQTT连接/断开请求的结果监听
 */
public class ConnectActionListener implements IMqttActionListener {
    private static final String TAG = "n";

    private final XIotClient context;
    // true for connect, false for disconnect
    private final boolean isConnect;
    private final ResultCallback callback;

    public ConnectActionListener(XIotClient context, boolean isConnect, ResultCallback callback) {
        this.context = context;
        this.isConnect = isConnect;
        this.callback = callback;
    }

    @Override
    public void onSuccess(IMqttToken iMqttToken) {
        // The state update and the caller notification are handed to the client's scheduleTask
        // rather than run inline on Paho's callback thread.
        context.scheduleTask(new Runnable() {
            @Override
            public void run() {
                if (isConnect) {
                    context.getConnection().onConnectionSuccess();
                } else {
                    context.getConnection().onConnectionClosed();
                }
                if (callback != null) {
                    // 通知调用方
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void onFailure(IMqttToken iMqttToken, Throwable cause) {
        // 连接错误
        XiotLog.e(TAG, (isConnect ? "Connect" : "Disconnect") + " request failure", cause);
        context.scheduleTask(new Runnable() {
            @Override
            public void run() {
                if (isConnect) {
                    // 鉴权失败(可能是用户名或者密码错误)时不通知连接失败
                    if (!(cause instanceof MqttSecurityException)) {
                        context.getConnection().onConnectionFailure();
                    }
                } else {
                    context.getConnection().onConnectionClosed();
                }
                if (callback != null) {
                    // 通知调用方
                    callback.onFailure();
                }
            }
        });
    }
}
