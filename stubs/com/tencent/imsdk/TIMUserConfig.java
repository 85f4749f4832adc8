// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMUserConfig): the listeners of the logged-in
// user.
package com.tencent.imsdk;

public class TIMUserConfig {
    private TIMUserStatusListener mUserStatusListener;
    private TIMConnListener mConnectionListener;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        mUserStatusListener = listener;
        return this;
    }

    public TIMUserStatusListener getUserStatusListener() {
        return mUserStatusListener;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        mConnectionListener = listener;
        return this;
    }

    TIMConnListener getConnectionListener() {
        return mConnectionListener;
    }
}
