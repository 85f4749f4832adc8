/*
 * Reports a selected media item keyed by mediaId: with its path and length, with a signature only,
 * or with an error code and message.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class SelectMediaResponse extends BaseVappResponse {
    public SelectMediaResponse(String mediaId, String path, int length) {
        this.mediaId = mediaId;
        this.mediaPath = path;
        this.mediaLength = length;
    }

    public SelectMediaResponse() {
    }

    public SelectMediaResponse(String signature, String mediaId) {
        super(signature);
        this.mediaId = mediaId;
    }

    public SelectMediaResponse(int errorCode, String errorStr, String mediaId) {
        super(errorCode, errorStr);
        this.mediaId = mediaId;
    }

    public String mediaId;
    public String mediaPath;
    public int mediaLength;
    public String coverImgPath;
}
