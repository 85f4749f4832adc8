/*
 * Response with a student list and a totalCount, both plain public fields that are set from
 * outside the class.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;

public class TeacherTaskClassStudentListResponse extends BaseResponse {
    public int totalCount;
    public List<Student> students;
}
