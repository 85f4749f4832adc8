/*
 * Transport choices: MQTT over TLS or MQTT over a WebSocket.
 */
package com.iflytek.xiot.thirdparty;

public enum TransportType {
    MQTT_OVER_TLS,
    MQTT_OVER_WEBSOCKET
}
