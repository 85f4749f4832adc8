/*
 * Wraps a single interact_class Video object in the video field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.interact_class.Video;

public class ClassroomVideoPlayInfoResponse extends BaseResponse {
    public Video video;
}
