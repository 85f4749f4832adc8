// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMGroupSystemElemType).
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    INVALID, TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE
}
