/*
 * The three states an MQTT connection can be reported in.
 */
package com.iflytek.xiot.client;

/**
 * mqtt连接状态
 */
public enum XIotConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    RECONNECTING
}
