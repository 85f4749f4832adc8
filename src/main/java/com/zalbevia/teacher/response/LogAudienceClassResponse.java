/*
 * Response with Student entries and two counts, the same fields as LiveromClassStudentResponse.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;

public class LogAudienceClassResponse extends BaseResponse {
    public List<Student> studentList;
    public int activeCount;
    public int totalCount;
}
