/*
 * Wraps one Event object in the public event field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Event;

public class EventDetailResponse extends BaseResponse {

    public Event event;

}
