// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMUser): an IM user id.
package com.tencent.imsdk;

public class TIMUser {
    private String mIdentifier;

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }
}
