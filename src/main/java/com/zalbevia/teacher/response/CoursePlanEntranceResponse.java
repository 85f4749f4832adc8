/*
 * Extends BaseResponse with one boolean, false unless set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class CoursePlanEntranceResponse extends BaseResponse {

    public boolean show;    // 是否显示入口

}
