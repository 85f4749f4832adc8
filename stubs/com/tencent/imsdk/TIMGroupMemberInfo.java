// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMGroupMemberInfo): a member of an IM group;
// role 200 is an ordinary member (300 admin, 400 owner); joinTime in seconds.
package com.tencent.imsdk;

import java.io.Serializable;

public class TIMGroupMemberInfo implements Serializable {
    private final String mUser;
    private final long mJoinTime;
    private final int mRole;

    protected TIMGroupMemberInfo(String user, long joinTime, int role) {
        mUser = user;
        mJoinTime = joinTime;
        mRole = role;
    }

    public String getUser() {
        return mUser;
    }

    public long getJoinTime() {
        return mJoinTime;
    }

    public int getRole() {
        return mRole;
    }
}
