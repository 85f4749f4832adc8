/*
 * Response with a topic list and a totalCount int that is not computed from the list.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Topic;

import java.util.List;

public class TopicListResponse extends BaseResponse {
    public int totalCount;
    public List<Topic> topicList;
}
