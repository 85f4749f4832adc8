/*
 * Extends BaseResponse with a single Classroom object, null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Classroom;

public class ClassroomDetailResponse extends BaseResponse {

    public Classroom classroom;

}
