/*
 * Wraps a list of Teacher entries from the teacher package's vo types.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

public class TeacherListResponse  extends BaseResponse{
    public List<Teacher> teachers;
}
