/*
 * Carries a Liveroom list and a totalCount int that is never derived from the list.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Liveroom;

import java.util.List;

public class LiveroomListResponse extends BaseResponse{
    public int totalCount;
    public List<Liveroom> liverooms;
}
