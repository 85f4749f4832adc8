/*
 * Carries a tag string and the numeric studentId as public fields.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class AliyunLogTagResponse extends BaseResponse {

    public String tag;

    public int studentId;

}
