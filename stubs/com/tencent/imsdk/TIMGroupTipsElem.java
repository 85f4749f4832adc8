// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMGroupTipsElem): a group event (members
// joining, leaving...), sent by the IM server; none arrive in this local IM.
package com.tencent.imsdk;

import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final String mGroupId;
    private final TIMGroupTipsType mTipsType;
    private final String mOpUser;
    private final List<String> mUserList;

    TIMGroupTipsElem(String groupId, TIMGroupTipsType tipsType, String opUser, List<String> userList) {
        super(TIMElemType.GroupTips);
        mGroupId = groupId;
        mTipsType = tipsType;
        mOpUser = opUser;
        mUserList = userList;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public TIMGroupTipsType getTipsType() {
        return mTipsType;
    }

    public String getOpUser() {
        return mOpUser;
    }

    public List<String> getUserList() {
        return mUserList;
    }
}
