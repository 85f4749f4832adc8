// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMGroupSystemElem): a group system notice
// (group dismissed...), sent by the IM server; none arrive in this local IM.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private final String mGroupId;
    private final TIMGroupSystemElemType mSubtype;
    private final byte[] mUserData;

    TIMGroupSystemElem(String groupId, TIMGroupSystemElemType subtype, byte[] userData) {
        super(TIMElemType.GroupSystem);
        mGroupId = groupId;
        mSubtype = subtype;
        mUserData = userData;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public TIMGroupSystemElemType getSubtype() {
        return mSubtype;
    }

    public byte[] getUserData() {
        return mUserData;
    }
}
