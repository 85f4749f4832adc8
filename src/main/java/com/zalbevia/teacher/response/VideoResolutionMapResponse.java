/*
 * Response holding two maps from a byte key to a video resolution, one for students and one for
 * teachers.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.VideoResolution;

import java.util.Map;

public class VideoResolutionMapResponse extends BaseResponse {
    /**
     * Keys are boxed Byte, so a lookup must pass a Byte: get(1) boxes the literal to Integer and
     * finds nothing, while get((byte) 1) matches.
     */
    public Map<Byte,VideoResolution> studentVideoResolutionMap;
    public Map<Byte,VideoResolution> teacherVideoResolutionMap;
}
