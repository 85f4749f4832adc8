package org.eclipse.paho.client.mqttv3;

/**
 * 连接改变状态的监听
 * 
 */
public interface IMqttConnectionListener {
	
	/**
	 * 连接状态改变时回调
	 * @param status 连接状态
	 * @param message 状态信息
	 */
	public void onConnectionStatus(int status, String message);
	
}
