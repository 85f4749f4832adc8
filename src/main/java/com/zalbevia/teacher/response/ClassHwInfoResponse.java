/*
 * Extends BaseResponse with a single ClassHomework object, null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;

public class ClassHwInfoResponse extends BaseResponse {

    public ClassHomework classHomework;

}
