/*
 * Identifies an audio by id together with a time in milliseconds.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

public class CommonAudioRequest extends BaseVappRequest {

    public String audioId;

    // 毫秒
    public int time;
}
