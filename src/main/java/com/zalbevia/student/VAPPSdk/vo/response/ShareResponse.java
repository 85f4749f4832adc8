/*
 * Reports a share result by shareId with signature and error fields, or starts empty so its fields
 * can be set one by one.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class ShareResponse extends BaseVappResponse {
    public ShareResponse() {
    }

    public ShareResponse(String signature, int errorCode, String errorStr, String shareId) {
        super(signature, errorCode, errorStr);
        this.shareId = shareId;
    }

    public String shareId;
}
