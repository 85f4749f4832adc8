/*
 * Reports a recognition result keyed by recogId, optionally with a signature or an error. No
 * constructor sets the selection item, the Base64 image text or the image path, so callers assign
 * these fields after construction.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

import com.zalbevia.student.VAPPSdk.vo.SelectionItem;

public class RecogResultEvent extends BaseVappResponse {
    public RecogResultEvent() {
    }

    public RecogResultEvent(String signature, String recogId) {
        super(signature);
        this.recogId = recogId;
    }

    public RecogResultEvent(String recogId) {
        this.recogId = recogId;
    }

    public RecogResultEvent(String signature, int errorCode, String errorStr, String recogId) {
        super(signature, errorCode, errorStr);
        this.recogId = recogId;
    }

    public String recogId;
    public SelectionItem selectionItem;
    public String recogBitmapBase64Str;
    public String recogImgPath;
}
