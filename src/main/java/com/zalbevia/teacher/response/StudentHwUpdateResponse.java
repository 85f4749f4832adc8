/*
 * Response wrapping one StudentHomework object.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentHomework;

public class StudentHwUpdateResponse extends BaseResponse{
    public StudentHomework studentHomework;
}
