// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMUserProfile): a user's IM profile. Nobody
// has set a nickname or face in this local IM, so they are empty, as IM gives them for a user who
// set none.
package com.tencent.imsdk;

import java.io.Serializable;

public class TIMUserProfile implements Serializable {
    private String mIdentifier;

    TIMUserProfile(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNickName() {
        return "";
    }

    public String getFaceUrl() {
        return "";
    }
}
