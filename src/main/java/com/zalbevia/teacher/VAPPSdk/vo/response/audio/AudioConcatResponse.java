/*
 * Result of joining audio clips, keyed by concatId: the joined file and its duration, the id
 * alone, or an error.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response.audio;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

public class AudioConcatResponse extends BaseVappResponse {
    // 合成的音频地址
    public String filePath;

    public AudioConcatResponse(String concatId, String filePath, int duration) {
        this.concatId = concatId;
        this.filePath = "file://" + filePath;
        this.duration = duration;
    }

    public AudioConcatResponse(String concatId) {
        this.concatId = concatId;
    }

    // 合成的audio时长
    public int duration;

    /**
     * Writes the inherited error fields directly after the implicit no-argument super call, giving
     * the same values the base two-argument constructor would.
     */
    public AudioConcatResponse(String concatId, int errorCode, String errorMsg) {
        this.concatId = concatId;
        super.__errorCode = errorCode;
        super.__errorStr = errorMsg;
    }

    // 合成对应的原始id
    public String concatId;
}
