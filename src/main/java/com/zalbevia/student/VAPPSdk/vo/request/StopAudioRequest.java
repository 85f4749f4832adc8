/*
 * Request naming the playing audio to stop by its audioId.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class StopAudioRequest extends BaseVappRequest {
    /**
     * 播放成功后返回的audioId，audioId成功播完会失效
     */
    public String audioId;
}
