/*
 * Wraps a VAppParams in a VAPP response so a page id and its parameters are returned together.
 */
package com.zalbevia.teacher.VAPPSdk.vo;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

/**
 * 返回页面id与传入的参数
 */
public class VAppParamsResponse extends BaseVappResponse {

    public VAppParams data;

    /**
     * Leaves data null.
     */
    public VAppParamsResponse() {
    }

    public VAppParamsResponse(VAppParams data) {
        this.data = data;
    }
}
