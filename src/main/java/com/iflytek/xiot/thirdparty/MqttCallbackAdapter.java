/*
 * Bridges Paho's client callbacks to the client. A lost connection is reported as a connection
 * failure through the client's scheduler. Each incoming packet is wrapped as an XIotMessage and
 * dispatched at once on the calling thread.
 */
package com.iflytek.xiot.thirdparty;

import com.iflytek.xiot.client.XIotMessage;
import com.iflytek.xiot.client.XIotQos;
import com.iflytek.xiot.client.util.XiotLog;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT回调，连接丢失和收到报文时通知客户端
 */
public class MqttCallbackAdapter implements MqttCallback {
    private static final String TAG = "l";
    private XIotClient context;

    public MqttCallbackAdapter(XIotClient context) {
        this.context = context;
    }

    @Override
    public void connectionLost(Throwable throwable) {
        // 连接丢失时通知context
        context.scheduleTask(new Runnable() {
            @Override
            public void run() {
                context.getConnection().onConnectionFailure();
            }
        });
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        // Paho's integer QoS is converted through XIotQos.valueOf, and the raw payload bytes are
        // passed through as they are.
        XIotMessage message = new XIotMessage(topic, XIotQos.valueOf(mqttMessage.getQos()), mqttMessage.getPayload());
        XiotLog.d(TAG, "enter messageArrived");
        context.dispatch(message);
    }

    /**
     * Left empty; publish outcomes reach the MessageActionListener that MqttConnection2 attaches
     * to each publish.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
    }
}
