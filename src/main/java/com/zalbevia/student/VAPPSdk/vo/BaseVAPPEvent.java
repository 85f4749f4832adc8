/*
 * Event object that pairs a type string with an arbitrary payload, both assigned in the
 * constructor.
 */
package com.zalbevia.student.VAPPSdk.vo;

import com.zalbevia.student.consts.EventConsts;

public class BaseVAPPEvent extends EventConsts.BaseEvent {
    public BaseVAPPEvent(String eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
    public String eventType;
}
