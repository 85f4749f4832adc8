/*
 * Request carrying a single message string.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class IMSendMsgRequest extends BaseVappRequest {
    public String msg;
}
