/*
 * Callback told which connection closed on error, and with what exception.
 */
package com.iflytek.xiot.thirdparty;

public interface ConnectionListener {
    void connectionClosedOnError(Exception exc, MqttConnection mqttConnection);
}
