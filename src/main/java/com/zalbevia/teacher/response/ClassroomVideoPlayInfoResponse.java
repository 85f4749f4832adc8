/*
 * Extends BaseResponse with one Video object from the interact_class value package.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.interact_class.Video;

public class ClassroomVideoPlayInfoResponse extends BaseResponse {

    public Video video;

}
