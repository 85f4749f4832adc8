/*
 * Response wrapping one Liveroom object in its liveroom field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Liveroom;

public class LiveroomDetailResponse extends BaseResponse{

    public Liveroom liveroom;
}
