/*
 * Wraps a single Classroom object in the public classroom field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Classroom;

public class ClassroomDetailResponse extends BaseResponse {

    public Classroom classroom;
}
