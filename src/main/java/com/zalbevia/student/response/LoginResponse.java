/*
 * Wraps the Student object inside a BaseResponse subclass.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Student;

public class LoginResponse extends BaseResponse {
    public Student student;

}
