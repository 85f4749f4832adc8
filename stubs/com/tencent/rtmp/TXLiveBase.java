// Stand-in for Tencent LiteAV (com.tencent.rtmp.TXLiveBase): the SDK's global settings. The licence
// URL and key are kept; there is no licence server here, so no licence is ever granted (features
// that need one refuse).
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase sInstance = new TXLiveBase();
    private String mLicenceUrl;
    private String mLicenceKey;

    public static TXLiveBase getInstance() {
        return sInstance;
    }

    public void setLicence(Context context, String url, String key) {
        mLicenceUrl = url;
        mLicenceKey = key;
    }

    /** Whether a licence has been verified: never, with no licence server. */
    static boolean isLicenceValid() {
        return false;
    }
}
