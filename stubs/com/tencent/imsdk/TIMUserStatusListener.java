// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMUserStatusListener).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
