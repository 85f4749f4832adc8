/*
 * Implements the client's connection on Paho's MqttAsyncClient with in-memory persistence. The
 * constructor regenerates the client id and password and registers the callback adapter for
 * incoming messages and lost connections. Each connect builds fresh options from the client's
 * current settings and sends the result to a ConnectActionListener. Publish, subscribe and
 * unsubscribe share one MessageActionListener for their outcomes. A client-not-connected error
 * surfaces as WrappedException and any other MQTT error as XIotException. Each publish attempt is
 * also reported to EventReporter, using fields parsed from its JSON payload.
 */
package com.iflytek.xiot.thirdparty;

import android.text.TextUtils;

import com.iflytek.xiot.client.XIotException;
import com.iflytek.xiot.client.XIotMessage;
import com.iflytek.xiot.client.XIotMqttCheckPingListener;
import com.iflytek.xiot.client.util.XiotLog;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttConnectionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * 基于MqttAsyncClient的连接实现
 */
public class MqttConnection2 extends BaseConnection {
    private static final String TAG = "com.iflytek.xiot.thirdparty.m";

    private MqttAsyncClient mqttClient;
    // 报文动作监听器
    private MessageActionListener actionListener;
    private MqttCallbackAdapter callback;
    /**
     * Kept so that every connect builds its options with the same socket factory.
     */
    private final SocketFactory socketFactory;

    /**
     * 构建MqttAsyncClient
     * @param client
     * @param socketFactory
     * @param serverUri
     * @throws XIotException
     */
    public MqttConnection2(XIotClient client, SocketFactory socketFactory, String serverUri) throws XIotException {
        super(client);

        this.socketFactory = socketFactory;
        this.actionListener = new MessageActionListener(client);
        this.callback = new MqttCallbackAdapter(client);
        try {
            // 重新生成clientId和密码
            client.resetClientIdandPaw();
            // MemoryPersistence keeps in-flight message state only in memory, so it does not
            // survive the process.
            mqttClient = new MqttAsyncClient(serverUri, client.getClientId(), new MemoryPersistence());
            mqttClient.setCallback(callback);
        } catch (MqttException e) {
            throw new XIotException(e);
        }
    }

    /**
     * 构建连接选项
     * @param client
     * @param socketFactory
     * @return
     */
    private MqttConnectOptions buildConnectOptions(XIotClient client, SocketFactory socketFactory) {
        MqttConnectOptions mo = new MqttConnectOptions();
        mo.setSocketFactory(socketFactory);
        // 不保留会话
        mo.setCleanSession(true);
        // 设置超时时间 单位为秒
        mo.setConnectionTimeout(client.getConnectionTimeout() / 1000);
        // 设置心跳间隔 单位为秒
        mo.setKeepAliveInterval(client.getKeepAliveInterval() / 1000);
        // 构建设备三元组
        mo.setUserName(client.getUserName());
        mo.setClientId(client.getClientId());
        mo.setPassword(client.getPassWord());

        // 遗言
        XIotMessage willMessage = client.getWillMessage();
        if (willMessage != null) {
            // The will is registered with retained set to false, so the broker delivers it without
            // storing it for later subscribers.
            mo.setWill(willMessage.getTopic(), willMessage.getPayload(),
                    willMessage.getQos().getValue(),
                    false);
        }

        return mo;
    }

    /**
     * 埋点
     * @param actionType
     * @param message
     * @param code
     * @param reason
     */
    private void reportMessage(ActionType actionType, XIotMessage message, int code, String reason) {
        // Parse errors are caught and only printed, so reporting never makes publish fail. These
        // include a non-JSON payload or a missing mid, obj, action or data key. An empty payload
        // is not reported at all.
        try {
            // 根据类型解析payload字段
            String msg = message.getStringPayload();
            /*
             * 譬如字符串为
             * {
             *     "mid":27,
             *     "obj":"PRODUCT",
             *     "action":"PROPERTIES_GET",
             *     "data":{
             *          "event":"set",
             *          "identifier":"HasEvent"
             *     }
             * }
             */
            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonMsg = new JSONObject(msg);
                String mid = jsonMsg.getString("mid");
                String obj = jsonMsg.getString("obj");
                String action = jsonMsg.getString("action");
                JSONObject data = jsonMsg.getJSONObject("data");
                // optString does not throw when event is absent, so a missing event does not abort
                // the report.
                String event = data.optString("event");
                String identifieir = null;
                try {
                    // identifier stays null when data has no such key, and the report is still
                    // sent.
                    identifieir = data.getString("identifier");
                } catch (Exception e) {
                    // 没有identifier字段，这里不报
                }
                // 埋点上报
                EventReporter.getInstance(context).report(actionType, mid, obj, action, identifieir, event, code, new String[]{reason});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置心跳
     * @param keepAliveInterval
     * @param listener
     * @return
     */
    @Override
    public MqttToken resetKeepAlive(long keepAliveInterval, XIotMqttCheckPingListener listener) {
        // Returns null when there is no client, and also when Paho throws, so callers must handle
        // a null token.
        if (mqttClient == null) {
            return null;
        }

        try {
            XiotLog.d(TAG, "[resetKeepAlive] >>" + keepAliveInterval);
            return  (MqttToken) mqttClient.resetKeepAlive(keepAliveInterval, listener);
        } catch (MqttException e) {
            return  null;
        }
    }

    /**
     * 发布报文
     * @param message
     * @throws XIotException
     * @throws WrappedException
     */
    @Override
    public void publish(XIotMessage message) throws XIotException, WrappedException {
        String topic = message.getTopic();
        byte[] payload = message.getPayload();
        MqttMessage mqttMessage = new MqttMessage(payload);
        mqttMessage.setQos(message.getQos().getValue());
        try {
            // actionListener 接收发布结果回调
            mqttClient.publish(topic, mqttMessage, message, actionListener);

            // type 为 MESSAGE_SEND, 不阻断报文
            reportMessage(ActionType.MESSAGE_SEND, message, 0, "mqtt-publish success");
        } catch (MqttException e) {
            reportMessage(ActionType.MESSAGE_SEND, message, -1, "mqtt-publish error");
            int code = e.getReasonCode();
            // Not-connected is split from other reasons so callers can treat it separately.
            // subscribe and unsubscribe use the same rule.
            if (code == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
                // 客户端未连接时会报此异常
                throw new WrappedException(e);
            } else {
                throw new XIotException(e);
            }
        }
    }

    /**
     * 断开连接
     * @param listener
     * @throws XIotException
     */
    @Override
    public void disconnect(ResultCallback listener) throws XIotException {
        try {
            ConnectActionListener connectActionListener = new ConnectActionListener(client, false, listener);
            // Paho's disconnect takes its quiesce timeout in milliseconds, so the connection
            // timeout is passed without the division by 1000 used in the connect options.
            mqttClient.disconnect(client.getConnectionTimeout(), null, connectActionListener);
        } catch (MqttException e) {
            throw new XIotException(e);
        }
    }

    @Override
    public void enableAutoSpike(boolean enable) {
        if (this.mqttClient == null) {
            return;
        }

        // Any exception from this call is swallowed, so enabling or disabling is best-effort.
        try {
            this.mqttClient.enableAutoSpike(enable);
        } catch (Exception e) {
        }
    }

    @Override
    public void connect(ResultCallback listener, IMqttConnectionListener connListener) throws XIotException {
        try {
            // EventReporter is given the keep-alive in seconds and the current client id before
            // connecting.
            EventReporter.getInstance(context).setKeepAliveInterval(client.getKeepAliveInterval() / 1000);
            EventReporter.getInstance(context).setClientId(client.getClientId());

            // When the client's id no longer matches the async client's, the async client is
            // updated before connecting.
            if (client.getClientId() != mqttClient.getClientId()) {
                // 更新设备相关信息
                mqttClient.resetClientId(client.getClientId());
            }
            // 事件监听者
            ConnectActionListener connectActionListener = new ConnectActionListener(client, true, listener);
            // Options are rebuilt on every connect, so changed timeouts, credentials or will
            // message take effect.
            MqttConnectOptions mo = buildConnectOptions(client, this.socketFactory);
            IMqttToken token = mqttClient.connect(mo, null, connectActionListener, connListener);
            XiotLog.d(TAG, "token is " + token.getResponse());
        } catch (MqttException e) {
            throw new XIotException(e);
        }
    }

    /**
     * 订阅报文
     * @param message
     * @throws XIotException
     * @throws WrappedException
     */
    @Override
    public void subscribe(XIotMessage message) throws XIotException, WrappedException {
        try {
            // Subscribes at the message's own QoS, with the message as the user context handed to
            // actionListener.
            mqttClient.subscribe(message.getTopic(), message.getQos().getValue(), message, actionListener);
        } catch (MqttException e) {
            int code = e.getReasonCode();
            if (code == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
                // 客户端未连接时会报此异常
                throw new WrappedException(e);
            } else {
                throw new XIotException(e);
            }
        }
    }

    /**
     * 取消订阅
     * @param message
     * @throws XIotException
     * @throws WrappedException
     */
    @Override
    public void unsubscribe(XIotMessage message) throws XIotException, WrappedException {
        try {
            // Only the topic is used; QoS and payload of the message play no part in
            // unsubscribing.
            mqttClient.unsubscribe(message.getTopic(), message, actionListener);
        } catch (MqttException e) {
            int code = e.getReasonCode();
            if (code == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
                // 客户端未连接时会报此异常
                throw new WrappedException(e);
            } else {
                throw new XIotException(e);
            }
        }
    }
}
