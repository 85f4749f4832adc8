/*
 * Carries one message string alongside the inherited signature and error fields.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class IMMsgEvent extends BaseVappResponse {
    public String msg;
}
