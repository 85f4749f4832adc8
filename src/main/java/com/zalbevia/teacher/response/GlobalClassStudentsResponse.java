/*
 * Response that splits Student entries into two lists, enrolled and unenrolled, on top of the
 * BaseResponse fields.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;

public class GlobalClassStudentsResponse extends BaseResponse {
    public List<Student> enrolledStudentList;
    public List<Student> unEnrolledStudentList;
}
