/*
 * Wraps a parameter object in the data field, either given at construction or assigned later.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

import com.zalbevia.student.VAPPSdk.vo.VAppParams;

public class VAppParamsResponse extends BaseVappResponse {

    public VAppParamsResponse() {

    }

    public VAppParamsResponse(VAppParams data) {
        this.data = data;
    }

    public VAppParams data;
}
