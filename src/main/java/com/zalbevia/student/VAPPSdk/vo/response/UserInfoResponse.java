/*
 * Carries one student record alongside the inherited signature and error fields.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

import com.zalbevia.student.response.vo.Student;

public class UserInfoResponse extends BaseVappResponse {
    public Student student;
}
