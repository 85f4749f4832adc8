/*
 * Reacts to connectivity broadcasts by asking the XIotMqttClient singleton to reconnect. It does
 * so only when that client exists, has net-change reconnection enabled, the action is
 * CONNECTIVITY_CHANGE and NetworkStatus reports a connection.
 */
package com.iflytek.xiot.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.xiot.client.XIotMqttClient;
import com.iflytek.xiot.client.util.XiotLog;
import com.iflytek.xiot.thirdparty.NetworkStatus;

public class NetChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        String action = intent.getAction();
        // A null singleton is only logged, so broadcasts that arrive before the client exists are
        // ignored.
        if (XIotMqttClient.getInstance() == null) {
            XiotLog.i(TAG,"netchange to tryconnect failure: xiotmqttclient is null");
        }else if(XIotMqttClient.getInstance().isNetChangeToTryConnect()){
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if(NetworkStatus.isConnected(context)){
                    // Errors from tryConnect are logged and swallowed so they do not propagate out
                    // of onReceive.
                    try {
                        XIotMqttClient.getInstance().tryConnect();
                    } catch (Exception e) {
                        XiotLog.i(TAG,"netchange to tryconnect failure:" + e.getMessage());
                    }
                }else{
                    XiotLog.i(TAG,"handleConnecteChanged | network is not connected");
                }
            }
        }
    }
}
