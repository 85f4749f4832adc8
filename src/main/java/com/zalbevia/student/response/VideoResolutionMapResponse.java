/*
 * Holds two maps from a byte key to a VideoResolution, one for the student side and one for the
 * teacher side.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.VideoResolution;

import java.util.Map;

public class VideoResolutionMapResponse extends BaseResponse {

    public Map<Byte, VideoResolution> studentVideoResolutionMap;

    public Map<Byte, VideoResolution> teacherVideoResolutionMap;
}
