/*
 * Result of picking a media item: id, path, length and cover image path, or the id alone with a
 * signature or with an error.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class SelectMediaResponse extends BaseVappResponse {
    public SelectMediaResponse(String mediaId, String mediaPath, int mediaLength) {
        this.mediaId = mediaId;
        this.mediaPath = mediaPath;
        this.mediaLength = mediaLength;
    }

    public SelectMediaResponse() {
        super();
    }

    public SelectMediaResponse(String __signature, String mediaId) {
        super(__signature);
        this.mediaId = mediaId;
    }

    public SelectMediaResponse(int __errorCode, String __errorStr, String mediaId) {
        super(__errorCode, __errorStr);
        this.mediaId = mediaId;
    }

    public String mediaId;
    public String mediaPath;
    public int mediaLength;

    public String coverImgPath;

}
