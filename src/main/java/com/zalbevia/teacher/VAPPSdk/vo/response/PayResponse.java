/*
 * Wraps a VAPPPayEvent payment result in the base response fields.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

import com.zalbevia.teacher.VAPPSdk.vo.VAPPPayEvent;

public class PayResponse extends BaseVappResponse {
    public VAPPPayEvent payResult;

}
