// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMConnListener).
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
