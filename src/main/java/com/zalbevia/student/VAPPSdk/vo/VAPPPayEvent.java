/*
 * Event carrying a numeric result code and an info string, both set by the constructor.
 */
package com.zalbevia.student.VAPPSdk.vo;

import com.zalbevia.student.consts.EventConsts;

public class VAPPPayEvent extends EventConsts.BaseEvent {
    public VAPPPayEvent(int code, String info) {
        this.code = code;
        this.info = info;
    }
    public int code;
    public String info;
}
