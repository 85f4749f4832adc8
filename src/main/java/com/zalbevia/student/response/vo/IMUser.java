package com.zalbevia.student.response.vo;

/**
 * Tracks one participant in a live session: identity, platform and role, plus byte status fields
 * for wall, stage, audio, video, whiteboard and video-stream permission. Each setter maps a
 * boolean onto its pair of constants. Each is* method compares against a single constant, so any
 * stored value other than that constant makes it return false. Defaults start the user offline,
 * off the wall and stage, muted on audio and video, with the whiteboard disabled and video
 * streaming allowed.
 */
public class IMUser {
    /**
     * Values for the platform field.
     */
    public static final byte PLATFORM_IOS = 1;
    public static final byte PLATFORM_ANDROID = 2;
    public static final byte PLATFORM_WINDOWS = 3;

    /**
     * In every status pair in this class, the active state (on stage, open, enabled, online, up,
     * allowed) is 2 and the inactive state is 1.
     */
    public static final byte ON_STAGE = 2;
    public static final byte OFF_STAGE = 1;

    public static final byte AUDIO_STATUS_MUTE = 1;
    public static final byte AUDIO_STATUS_OPEN = 2;

    public static final byte VIDEO_STATUS_MUTE = 1;
    public static final byte VIDEO_STATUS_OPEN = 2;

    public static final byte BOARD_ENABLE = 2;
    public static final byte BOARD_DISABLE = 1;       // 禁用白板

    public static final byte STATUS_ONLINE = 2;
    public static final byte STATUS_OFFLINE = 1;
    public static final byte WALL_STATUS_UP = 2;
    public static final byte WALL_STATUS_DOWN = 1;
    public static final byte VIDEO_STREAM_ALLOW = 2;        // 允许拉取该成员视频
    public static final byte VIDEO_STREAM_FORBIDDEN = 1;        // 禁止拉取该成员视频

    /**
     * Values for questionSceneStatus, which starts at QUESTION_SCENE_STATUS_NONE.
     */
    public static final byte QUESTION_SCENE_STATUS_NONE = 1; // 无状态
    public static final byte QUESTION_SCENE_STATUS_WAIT_RESPOND = 2; // 等待应答
    public static final byte QUESTION_SCENE_STATUS_RESPONDING = 3; // 正在应答
    public static final byte QUESTION_SCENE_STATUS_INTERACTIVE = 4; // 互动台状态

    public String identifier;
    public String portraitUrl;
    public String name;
    public byte platform;
    public String version;
    public byte roleType;
    public int flowerCount;
    /**
     * No method in this class changes status, so it stays offline until assigned directly.
     */
    public byte status = IMUser.STATUS_OFFLINE;
    public long nativeLastRaiseHandTime;
    public ActiveTime activeTime;
    public int respondQuestionCount;
    public byte currentOnWallStatus = WALL_STATUS_DOWN;
    public byte currentOnStageStatus = OFF_STAGE;
    public byte currentAudioStatus = AUDIO_STATUS_MUTE;
    public byte currentVideoStatus = VIDEO_STATUS_MUTE;

    public byte currentBoardStatus = BOARD_DISABLE;
    public byte videoStreamStatus = VIDEO_STREAM_ALLOW;

    // 互动模式相关字段
    public byte questionSceneStatus = QUESTION_SCENE_STATUS_NONE;
    /**
     * The rates are primitive doubles that default to 0.0, while the counts are boxed, so a null
     * count can mark missing data rather than zero.
     */
    public double battleCorrectRate;
    public Integer battleCount;
    public double quizCorrectRate;
    public Integer quizCount;

    public boolean isOnWall() {
        return currentOnWallStatus == WALL_STATUS_UP;
    }

    /**
     * setWallStatus(true) stores 2 and false stores 1, so isOnWall afterwards returns the same
     * boolean.
     */
    public void setWallStatus(boolean up) {
        currentOnWallStatus = up ? WALL_STATUS_UP : WALL_STATUS_DOWN;
    }

    public void setOnStageStatus(boolean onStage) {
        currentOnStageStatus = onStage ? ON_STAGE : OFF_STAGE;
    }

    /**
     * The argument means mute: setAudioMuteStatus(false) stores AUDIO_STATUS_OPEN, and isAudioMute
     * then returns false.
     */
    public void setAudioMuteStatus(boolean mute) {
        currentAudioStatus = mute ? AUDIO_STATUS_MUTE : AUDIO_STATUS_OPEN;
    }

    public boolean isAudioMute() {
        return currentAudioStatus == AUDIO_STATUS_MUTE;
    }

    /**
     * Same polarity as the audio setter: true mutes the video.
     */
    public void setVideoMuteStatus(boolean mute) {
        currentVideoStatus = mute ? VIDEO_STATUS_MUTE : VIDEO_STATUS_OPEN;
    }

    public boolean isVideoMute() {
        return currentVideoStatus == VIDEO_STATUS_MUTE;
    }

    /**
     * true stores BOARD_ENABLE, which isBoardEnable checks for.
     */
    public void setBoardStatus(boolean enable) {
        currentBoardStatus = enable ? BOARD_ENABLE : BOARD_DISABLE;
    }

    public boolean isBoardEnable() {
        return currentBoardStatus == BOARD_ENABLE;
    }

    /**
     * true stores VIDEO_STREAM_ALLOW, which isVideoStreamAllow checks for.
     */
    public void setStreamStatus(boolean enable) {
        videoStreamStatus = enable ? VIDEO_STREAM_ALLOW : VIDEO_STREAM_FORBIDDEN;
    }

    public boolean isVideoStreamAllow() {
        return videoStreamStatus == VIDEO_STREAM_ALLOW;
    }

    public boolean isOnStage() {
        return currentOnStageStatus == ON_STAGE;
    }
}
