/*
 * Extends BaseResponse with a single Event object, null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Event;

public class EventDetailResponse extends BaseResponse {

    public Event event;

}
