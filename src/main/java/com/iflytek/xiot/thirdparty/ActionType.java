/*
 * Lists the ten event kinds the reporter records, each with a label identical to its constant
 * name; the record classes store the constant itself and write it into their JSON as flowId.
 */
package com.iflytek.xiot.thirdparty;

public enum ActionType {
    DNS_REQUEST("DNS_REQUEST"),
    DNS_RESPONSE("DNS_RESPONSE"),
    MQTT_CONNECT_REQUEST("MQTT_CONNECT_REQUEST"),
    MQTT_CONNECT_RESPONSE("MQTT_CONNECT_RESPONSE"),
    MQTT_DISCONNECT_REQUEST("MQTT_DISCONNECT_REQUEST"),
    MQTT_DISCONNECT_RESPONSE("MQTT_DISCONNECT_RESPONSE"),
    HEARTBEAT_SEND("HEARTBEAT_SEND"),
    HEARTBEAT_RECEIVE("HEARTBEAT_RECEIVE"),
    MESSAGE_SEND("MESSAGE_SEND"),
    MESSAGE_RECEIVE("MESSAGE_RECEIVE");

    /**
     * Public and not final, so any code can reassign a constant's label; MqttTask reads it for its
     * debug log line.
     */
    public String label;

    ActionType(String label) {
        this.label = label;
    }
}
