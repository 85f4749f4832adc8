/*
 * Response with a list of course-plan time slots and a separately set totalCount.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.TimeSlot;

import java.util.List;

public class TimeSlotListResponse extends BaseResponse {
    public int totalCount;
    public List<TimeSlot> timeSlotList;
}
