/*
 * Writes a warning-level log line when the asynchronous MQTT action it is attached to fails or
 * succeeds, and does nothing else. XIotMqttClient accepts it when the keep-alive interval is
 * reset.
 */
package com.iflytek.xiot.client;

import com.iflytek.xiot.client.util.XiotLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class XIotMqttCheckPingListener implements IMqttActionListener {
    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        XiotLog.w("XIOT","[XIotMqttCheckPingListener]>>>onFailure");
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        XiotLog.w("XIOT","[XIotMqttCheckPingListener]>>>onSuccess");
    }
}
