/*
 * Reports a VAPP payment outcome as an event carrying a numeric code and an info text.
 */
package com.zalbevia.teacher.VAPPSdk.vo;

import com.zalbevia.teacher.consts.EventConsts;

/**
 * VAPP中支付回调事件
 *
 */

public class VAPPPayEvent extends EventConsts.BaseEvent{

    public int code;

    public String info;

    public VAPPPayEvent(int code, String info) {
        this.code = code;
        this.info = info;
    }

}
