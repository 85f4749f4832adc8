// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMSdkConfig): the IM app the SDK works for.
package com.tencent.imsdk;

public class TIMSdkConfig {
    private final int mSdkAppId;

    public TIMSdkConfig(int sdkAppId) {
        mSdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return mSdkAppId;
    }
}
