/*
 * Holds the mutable playback state of one audio clip: its id, source URL or path, signature, loop
 * counters, the Android MediaPlayer and Timer in use, and a state code. Unlike the response
 * classes, it does not extend BaseVappResponse.
 */
package com.zalbevia.student.VAPPSdk.vo.response.audio;

import android.media.MediaPlayer;

import java.util.Timer;

public class AudioPlayInfo {
    public String audioId;
    public String audioUrl;
    public String audioPath;
    public String __signature;

    /**
     * These are plain ints, and nothing in this class enforces a unit or a range on them.
     */
    public int startTime;
    public int loopTime;
    public int currentLoopTime;

    public static final byte PLAY_INIT = 0; // 初始化
    public static final byte PLAY_PREPARE = 1; // 准备中
    public static final byte PLAY_STARTED = 2; // 开始播放
    public static final byte PLAY_PAUSE = 3; // 暂停
    public static final byte PLAY_STOP = 4; // 停止
    public static final byte PLAY_COMPLETE = 5; // 完成
    public static final byte PLAY_ERROR = 6; // 错误
    public static final byte PLAY_RELEASE = 7; // 销毁

    public MediaPlayer mediaPlayer;
    public Timer timer;
    /**
     * Holds one of the PLAY_ constants and starts at 0, which equals PLAY_INIT.
     */
    public byte state;
    public boolean isLoop;
}
