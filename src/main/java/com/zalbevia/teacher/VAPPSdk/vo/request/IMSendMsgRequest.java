/*
 * Carries a single message text to send over IM.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

public class IMSendMsgRequest extends BaseVappRequest {

    public String msg;
}
