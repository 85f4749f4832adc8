/*
 * Holds a list of Event objects together with an int totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Event;

import java.util.List;

public class EntranceResponse extends BaseResponse {

    public int totalCount;
    public List<Event> events;
}
