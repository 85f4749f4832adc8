/*
 * Carries an event sent back from a VAPP page, pairing a type string with the payload field
 * inherited from EventConsts.BaseEvent.
 */
package com.zalbevia.teacher.VAPPSdk.vo;

import com.zalbevia.teacher.consts.EventConsts;

/**
 * VAPP页面回传事件
 */
public class BaseVAPPEvent extends EventConsts.BaseEvent {
    public String eventType;

    public BaseVAPPEvent(String eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }

}
