/*
 * Response with a list of Teacher entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

public class ORGTeacherListResponse extends BaseResponse {
    public List<Teacher> teachers;
    public int totalCount;
}
