/*
 * Request naming an audio resource id with an int start time.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class CommonAudioRequest extends BaseVappRequest {

    /**
     * 音频资源id
     */
    public String audioId;

    /**
     * 开始时间
     */
    public int time;
}
