/*
 * Response with a list of teachers and a totalCount int that nothing in this class ties to the
 * list's size.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

public class TeacherListResponse extends BaseResponse {
    public List<Teacher> teacherList;
    public int totalCount;
}
