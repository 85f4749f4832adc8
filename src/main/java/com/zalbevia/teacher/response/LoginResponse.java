/*
 * Response wrapping one Teacher object in its teacher field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Teacher;

public class LoginResponse extends BaseResponse {
    public Teacher teacher;
}
