/*
 * Recognition result keyed by recogId. It also holds an image path and a Base64 bitmap string that
 * no constructor sets, so callers assign them directly.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class RecogResultEvent extends BaseVappResponse {
    public RecogResultEvent() {
    }

    public RecogResultEvent(String __signature, String recogId) {
        super(__signature);
        this.recogId = recogId;
    }

    /**
     * Leaves the signature null, unlike the two-argument form.
     */
    public RecogResultEvent(String recogId) {
        this.recogId = recogId;
    }

    public RecogResultEvent(String __signature, int __errorCode, String __errorStr, String recogId) {
        super(__signature, __errorCode, __errorStr);
        this.recogId = recogId;
    }

    public String recogImgPath;
    public String recogId;
    public String recogBitmapBase64Str;
}
