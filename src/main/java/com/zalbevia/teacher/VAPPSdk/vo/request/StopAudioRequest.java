package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 停止播放音频请求
 *
 */
public class StopAudioRequest extends BaseVappRequest {
    //       String audioId：被停止播放的音频的ID
    public String audioId;
}
