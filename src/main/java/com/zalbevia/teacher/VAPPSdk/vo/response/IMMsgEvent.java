/*
 * Carries one message text alongside the base signature and error fields.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class IMMsgEvent extends BaseVappResponse {
    public String msg;
}
