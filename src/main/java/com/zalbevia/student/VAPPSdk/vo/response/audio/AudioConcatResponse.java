/*
 * Reports an audio concatenation keyed by concatId: the id alone, the id with an error, or the id
 * with the output path and duration.
 */
package com.zalbevia.student.VAPPSdk.vo.response.audio;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;

public class AudioConcatResponse extends BaseVappResponse {

    public AudioConcatResponse(String concatId) {
        this.concatId = concatId;
    }

    public AudioConcatResponse(String concatId, int errorCode, String errorStr) {
        this.concatId = concatId;
        // This constructor sets the inherited error fields directly instead of chaining to the
        // base constructor, so __signature stays null.
        this.__errorCode = errorCode;
        this.__errorStr = errorStr;
    }

    public AudioConcatResponse(String concatId, String filePath, int duration) {
        this.concatId = concatId;
        this.filePath = "file://" + filePath;
        this.duration = duration;
    }

    public String concatId;
    public String filePath;
    public int duration;
}
