/*
 * Request carrying one exit tip string.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class SetExitTipRequest extends BaseVappRequest {
    public String exitTip;
}
