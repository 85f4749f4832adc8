/*
 * Outcome of a share, identified by shareId; the full constructor sets the signature, error code
 * and text together.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class ShareResponse extends BaseVappResponse {
    public ShareResponse() {
    }

    public ShareResponse(String __signature, int __errorCode, String __errorStr, String shareId) {
        super(__signature, __errorCode, __errorStr);
        this.shareId = shareId;
    }

    public String shareId;
}
