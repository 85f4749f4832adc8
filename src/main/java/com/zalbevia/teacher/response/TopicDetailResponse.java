/*
 * Response carrying a single topic alongside the BaseResponse fields.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Topic;

public class TopicDetailResponse extends BaseResponse {
    public Topic topic;
}
