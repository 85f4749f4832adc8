/*
 * Builds one MQTT connect or disconnect event with broker host, port, client id and session, and
 * turns it into JSON, adding a retry field only for connect requests.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

public class MqttConnectRecord extends LogRecord {
    public MqttConnectRecord(ActionType flowId, String sessionId, String host,
                             int port, String clientId, int retry, int code, String desc) {
        this.flowId = flowId;
        this.sessionId = sessionId;
        this.host = host;
        this.port = port;
        this.clientId = clientId;

        // For every other kind retry stays at its default 0, and toJsonObject leaves it out for
        // them as well.
        if (ActionType.MQTT_CONNECT_REQUEST.equals(flowId)) {
            this.retry = retry;
        }

        this.code = code;
        this.timestamp = System.currentTimeMillis();

        // The caller's desc is used as given; a null desc stays null.
        if (desc != null) {
            this.desc = desc;
        } else {
            if (ActionType.MQTT_CONNECT_REQUEST.equals(flowId)) {

            } else if (ActionType.MQTT_CONNECT_RESPONSE.equals(flowId)) {

            } else if (ActionType.MQTT_DISCONNECT_REQUEST.equals(flowId)) {

            } else if (ActionType.MQTT_DISCONNECT_RESPONSE.equals(flowId)) {

            }
        }
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("sid", sessionId);
        json.put("flowId", flowId);
        json.put("host", host);
        json.put("port", port);
        json.put("clientId", clientId);
        json.put("code", code);
        json.put("desc", desc);
        json.put("timestamp", timestamp);

        // flowId must not be null here, since equals is called on it.
        if (this.flowId.equals(ActionType.MQTT_CONNECT_REQUEST)) {
            json.put("retry", this.retry);
        }
        return json;
    }
}
