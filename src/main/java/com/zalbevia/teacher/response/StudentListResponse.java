/*
 * Response with a list of Student entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;

public class StudentListResponse extends BaseResponse {
    public List<Student> studentList;
    public int totalCount;
}
