/*
 * Wraps a single Liveroom in a BaseResponse subclass.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Liveroom;

public class LiveroomDetailResponse extends BaseResponse{
    public Liveroom liveroom;
}
