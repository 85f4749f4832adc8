/*
 * Playback request for a local or remote audio source, with a loop count, a start offset and an
 * endless-loop flag.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class PlayAudioRequest extends BaseVappRequest {


    /**
     * 音频地址，支持本地path和远程url地址
     */
    public String url;

    /**
     * 循环次数
     */
    public int loopTime;

    /**
     * 毫秒
     */
    public int startTime;

    /**
     * 是否无限循环
     */
    public boolean isLoop;
}
