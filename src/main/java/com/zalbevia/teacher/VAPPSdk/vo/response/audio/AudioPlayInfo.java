/*
 * Mutable state of one audio playback: its ids, source, loop settings, MediaPlayer, progress Timer
 * and a byte state taken from the PLAY_ constants.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response.audio;

import android.media.MediaPlayer;

import java.util.Timer;

public class AudioPlayInfo {
    public static final byte PLAY_INIT = 0;
    public static final byte PLAY_PREPARE = 1;
    public static final byte PLAY_STARTED = 2;
    public static final byte PLAY_PAUSE = 3;
    public static final byte PLAY_STOP = 4;
    public static final byte PLAY_COMPLETE = 5;
    public static final byte PLAY_ERROR = 6;

    public static final byte PLAY_RELEASE = 7;
    /**
     * Holds one of the PLAY_ codes 0 to 7; by the byte default it starts at 0, which is PLAY_INIT.
     */
    public byte state;
    // 音频id
    public String audioId;
    // 音频URL
    public String audioUrl;
    // 录音文件地址
    public String audioPath;
    // 是否循环
    public boolean isLoop;
    // play的signature
    public String __signature;
    // 循环播放的次数
    public int loopTime;
    // 开始播放时间
    public int startTime = 0;
    public MediaPlayer mediaPlayer;
    public int currentLoopTime;
    // 播放进度监听
    public Timer timer;
}
