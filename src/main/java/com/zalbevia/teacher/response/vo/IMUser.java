/*
 * Describes one participant in a live session: identity, platform and version, role, and a set of
 * two-valued state codes for class presence, wall, audio, video, board, stream and stage. Each
 * state stores byte 1 or 2, and the is* getters and set* setters translate between that code and
 * true or false so callers need not write raw numbers. Quiz and battle counters, flower count,
 * hand-raise time and question-scene status sit alongside.
 */
package com.zalbevia.teacher.response.vo;

public class IMUser {

    //用户状态: 上下课
    public final static byte STATUS_OFFLINE = 1;
    public final static byte STATUS_ONLINE = 2;

    //用户状态: 上下墙
    public final static byte WALL_STATUS_DOWN = 1;
    public final static byte WALL_STATUS_UP = 2;

    //用户状态: 是否全局禁言
    public final static byte AUDIO_STATUS_MUTE = 1;
    public final static byte AUDIO_STATUS_OPEN = 2;

    //用户状态: 是否全局禁画
    public final static byte VIDEO_STATUS_MUTE = 1;
    public final static byte VIDEO_STATUS_OPEN = 2;

    //用户状态: 是否允许互动板
    public final static byte BOARD_DISABLE = 1;
    public final static byte BOARD_ENABLE = 2;

    //用户状态: 是否允许拉流播放
    public final static byte VIDEO_STREAM_FORBIDDEN = 1;
    public final static byte VIDEO_STREAM_ALLOW = 2;

    // 用户状态：是否在台上
    public final static byte OFF_STAGE = 1;
    public final static byte ON_STAGE = 2;

    public final static byte PLATFORM_IOS = 1;
    public final static byte PLATFORM_ANDROID = 2;
    public final static byte PLATFORM_WINDOWS = 3;

    public String identifier;
    public String name;
    public String portraitUrl;

    public byte platform;
    public String version;

    /**
     * Defaults put a new user off the wall, with audio and video muted, board disabled, streaming
     * allowed, off stage and offline.
     */
    public byte currentOnWallStatus = WALL_STATUS_DOWN; //用户是否在墙上
    public byte currentAudioStatus = AUDIO_STATUS_MUTE; //用户是否全局禁言
    public byte currentVideoStatus = VIDEO_STATUS_MUTE; //用户是否全局禁画
    public byte currentBoardStatus = BOARD_DISABLE; //用户是否允许互动板
    public byte videoStreamStatus = VIDEO_STREAM_ALLOW; //用户是否允许拉流

    public byte currentOnStageStatus = OFF_STAGE; // 用户是否在台上
    public byte status = STATUS_OFFLINE;

    public byte roleType;

    public int respondQuestionCount; //作答题目数量

    public long nativeLastRaiseHandTime; //最后一次举手的时间

    // battle
    public Integer quizCount;
    /**
     * The counts are boxed and can be null, while the correct rates are primitive doubles
     * defaulting to 0.0.
     */
    public double quizCorrectRate;

    public Integer battleCount;
    public double battleCorrectRate;

    /**
     * Initialising from a constant declared further down is legal, because static finals are set
     * before any instance field.
     */
    public byte questionSceneStatus = QUESTION_SCENE_STATUS_NONE;
    public final static byte QUESTION_SCENE_STATUS_NONE = 1;
    public final static byte QUESTION_SCENE_STATUS_WAIT_RESPOND = 2;
    public final static byte QUESTION_SCENE_STATUS_RESPONDING = 3;
    public final static byte QUESTION_SCENE_STATUS_INTERACTIVE = 4;

    // 小花数量
    public int flowerCount;

    public ActiveTime activeTime;

    /**
     * Each getter tests for one value only: isOnWall is true only for 2, and isAudioMute only for
     * 1. A value outside 1 and 2, such as 0, therefore reads as off the wall and also as not
     * muted.
     */
    public boolean isOnWall() {
        return currentOnWallStatus == WALL_STATUS_UP;
    }
    public boolean isAudioMute() {
        return currentAudioStatus == AUDIO_STATUS_MUTE;
    }
    public boolean isVideoMute() {
        return currentVideoStatus == VIDEO_STATUS_MUTE;
    }
    public boolean isBoardEnable() {
        return currentBoardStatus == BOARD_ENABLE;
    }
    public boolean isVideoStreamAllow() {
        return videoStreamStatus == VIDEO_STREAM_ALLOW;
    }
    public boolean isOnStage(){
        return currentOnStageStatus == ON_STAGE;
    }

    /**
     * Setters write only the two defined codes. For example, setAudioStatus(false) stores
     * AUDIO_STATUS_OPEN (2), after which isAudioMute returns false.
     */
    public void setWallStatus(boolean isOnWall) {
        this.currentOnWallStatus = isOnWall ? WALL_STATUS_UP : WALL_STATUS_DOWN;
    }
    public void setAudioStatus(boolean isMute) {
        this.currentAudioStatus = isMute ? AUDIO_STATUS_MUTE : AUDIO_STATUS_OPEN;
    }
    public void setVideoStatus(boolean isMute) {
        this.currentVideoStatus = isMute ? VIDEO_STATUS_MUTE : VIDEO_STATUS_OPEN;
    }
    public void setBoardStatus(boolean isEnable) {
        this.currentBoardStatus = isEnable ? BOARD_ENABLE : BOARD_DISABLE;
    }
    public void setStreamStatus(boolean isAllow) {
        this.videoStreamStatus = isAllow ? VIDEO_STREAM_ALLOW : VIDEO_STREAM_FORBIDDEN;
    }
    public void setOnStageStatus(boolean isOnStage){
        this.currentOnStageStatus = isOnStage ? ON_STAGE : OFF_STAGE;
    }

}
