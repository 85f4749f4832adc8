/*
 * Response with a list of Liveroom entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Liveroom;

import java.util.List;

public class LiveroomListResponse extends BaseResponse {
    public List<Liveroom> liverooms;
    public int totalCount;
}
