/*
 * Response pairing one LiveroomLog with a Liveroom object held in the recordVideo field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.response.vo.LiveroomLog;

public class LiveroomLogDetailResponse extends BaseResponse {
    public LiveroomLog liveroomLog;
    public Liveroom recordVideo;
}
