/*
 * Pairs an int totalCount with a list of Event entries; EventDetailResponse holds a single Event.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Event;

import java.util.List;

public class EventListResponse extends BaseResponse {

    public int totalCount;

    public List<Event> events;

}
