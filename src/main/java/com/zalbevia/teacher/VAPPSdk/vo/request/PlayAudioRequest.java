package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 播放音频效果请求
 *
 */
public class PlayAudioRequest extends BaseVappRequest {
    //    String url：需要播放的音频的路径

    public String url;
    //   boolean isLoop：是否循环播放

    public boolean isLoop;
    //循环播放的次数

    public int loopTime;
    //开始播放的时间

    public int startTime;
}
