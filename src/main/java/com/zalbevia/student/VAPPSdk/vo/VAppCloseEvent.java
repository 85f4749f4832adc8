/*
 * Close event that may carry VAppParams; the no-argument constructor leaves params null.
 */
package com.zalbevia.student.VAPPSdk.vo;

import com.zalbevia.student.consts.EventConsts;

public class VAppCloseEvent extends EventConsts.BaseEvent {
    public VAppCloseEvent() {
    }

    public VAppCloseEvent(VAppParams params) {
        this.params = params;
    }

    public VAppParams params;
}
