/*
 * Response with a list of Student entries plus two separate counts, activeCount and totalCount.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;

public class LiveromClassStudentResponse extends BaseResponse {
    public List<Student> studentList;
    public int activeCount;
    public int totalCount;

}
