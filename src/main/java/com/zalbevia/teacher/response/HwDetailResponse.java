/*
 * Response wrapping a single Homework object, null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Homework;

public class HwDetailResponse extends BaseResponse {
    public Homework homework;


}
