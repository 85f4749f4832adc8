// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.ext.group.TIMGroupManagerExt): group members.
// A group the local user joined holds that user alone, as an ordinary member.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt sInstance = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return sInstance;
    }

    /** Which member to change how. */
    public static class ModifyMemberInfoParam {
        private final String mGroupId;
        private final String mIdentifier;
        private long mSilence;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            mGroupId = groupId;
            mIdentifier = identifier;
        }

        public ModifyMemberInfoParam setSilence(long silence) {
            mSilence = silence;
            return this;
        }
    }

    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        final TIMGroupSelfInfo self = GroupAccess.self(groupId);
        GroupAccess.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    callback.onError(GroupAccess.ERR_NOT_GROUP_MEMBER, "not a member of the group");
                    return;
                }
                List<TIMGroupMemberInfo> members = new ArrayList<>();
                members.add(self);
                callback.onSuccess(members);
            }
        });
    }

    public void getSelfInfo(String groupId, final TIMValueCallBack<TIMGroupSelfInfo> callback) {
        final TIMGroupSelfInfo self = GroupAccess.self(groupId);
        GroupAccess.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    callback.onError(GroupAccess.ERR_NOT_GROUP_MEMBER, "not a member of the group");
                } else {
                    callback.onSuccess(self);
                }
            }
        });
    }

    public void modifyMemberInfo(final ModifyMemberInfoParam param, final TIMCallBack callback) {
        // The silence value is never applied here, so success changes nothing, whereas the IM SDK
        // stores it on the server.
        final boolean member = GroupAccess.isMember(param.mGroupId, param.mIdentifier);
        GroupAccess.post(new Runnable() {
            @Override
            public void run() {
                if (member) {
                    callback.onSuccess();
                } else {
                    callback.onError(GroupAccess.ERR_NOT_GROUP_MEMBER, "not a member of the group");
                }
            }
        });
    }
}
