/*
 * Carries one payment result object alongside the inherited signature and error fields.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

import com.zalbevia.student.VAPPSdk.vo.VAPPPayEvent;

public class PayResponse extends BaseVappResponse {
    public VAPPPayEvent payResult;
}
