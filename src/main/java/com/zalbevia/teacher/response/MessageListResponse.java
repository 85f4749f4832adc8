/*
 * Response with a list of TeacherMessage entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.TeacherMessage;

import java.util.List;

public class MessageListResponse extends BaseResponse {
    public List<TeacherMessage> teacherMessageList;
    public int totalCount;
}
