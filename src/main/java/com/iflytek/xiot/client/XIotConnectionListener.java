package com.iflytek.xiot.client;

import org.eclipse.paho.client.mqttv3.IMqttConnectionListener;

/**
 * 连接回调抽象类
 */
public abstract class XIotConnectionListener implements IMqttConnectionListener {


}
