// Stand-in for Tencent IM (imsdk): the local user's group memberships, as the group extension sees
// them (part of the IM stand-in, no SDK class).
package com.tencent.imsdk.ext.group;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;

final class GroupAccess {
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    private static final int ROLE_MEMBER = 200;

    private GroupAccess() {
    }

    /** The logged-in user's membership of the group, or null. */
    static TIMGroupSelfInfo self(String groupId) {
        String user = TIMManager.getInstance().getLoginUser();
        Long joinTime = TIMGroupManager.getInstance().getJoinTime(groupId);
        return user != null && joinTime != null ? new TIMGroupSelfInfo(user, joinTime, ROLE_MEMBER) : null;
    }

    static boolean isMember(String groupId, String identifier) {
        TIMGroupSelfInfo self = self(groupId);
        return self != null && self.getUser().equals(identifier);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
