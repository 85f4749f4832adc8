// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMGroupTipsType).
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Invalid, Join, Quit, Kick, SetAdmin, CancelAdmin, ModifyGroupInfo, ModifyMemberInfo
}
