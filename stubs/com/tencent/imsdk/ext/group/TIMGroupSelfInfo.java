// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.ext.group.TIMGroupSelfInfo): the logged-in
// user's own membership.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;

public class TIMGroupSelfInfo extends TIMGroupMemberInfo {
    TIMGroupSelfInfo(String user, long joinTime, int role) {
        super(user, joinTime, role);
    }
}
