/*
 * Wraps a list of event ids held as Long values, and stores the given list reference without
 * copying it.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

import java.util.List;

public class EventBlackListResponse extends BaseVappResponse {

    public EventBlackListResponse(List<Long> eventIdList) {
        this.eventIdList = eventIdList;
    }
    public List<Long> eventIdList;
}
