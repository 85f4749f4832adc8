/*
 * Base of audio playback events, adding the audio id to the response fields.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response.audio;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

public class PlayAudioBaseEvent extends BaseVappResponse {
    // 音频id
    public String audioId;
    // 原始请求带的signature
    public String __signature;
}
