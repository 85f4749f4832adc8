/*
 * Holds a list of Event objects plus an int totalCount, the same shape as EntranceResponse.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Event;

import java.util.List;

public class EventListResponse extends BaseResponse {

    public int totalCount;
    public List<Event> events;
}
