/*
 * Video settings for a classroom: a visibility level and separate teacher and student resolution
 * levels, all byte codes.
 */
package com.zalbevia.teacher.response.vo;

public class ClassroomConfig {

    //教室内视频可见等级：all: 所有人全可见，onWall: 全员纯头像，hide: 全部隐藏
    /** 视频可见 */
    public static final byte VIDEO_VISIBLE_ALL = 1;
    /** 视频可见 */
    public static final byte VIDEO_VISIBLE_ON_WALL = 2;
    /** 视频可见 */
    public static final byte VIDEO_VISIBLE_HIDE = 3;

    //老师上课视频分辨率等级，high: 高清
    /** 老师上课视频分辨率 */
    public static final byte VIDEO_RESOLUTION_HIGH = 1;
    /** 老师上课视频分辨率 */
    public static final byte VIDEO_RESOLUTION_FLUENT = 2;


    /**
     * Takes VIDEO_VISIBLE_ALL, VIDEO_VISIBLE_ON_WALL or VIDEO_VISIBLE_HIDE, values 1 to 3.
     */
    public byte videoVisibleLevel;

    /**
     * Takes VIDEO_RESOLUTION_HIGH (1) or VIDEO_RESOLUTION_FLUENT (2).
     */
    public byte teacherVideoResolutionLevel;

    public byte studentVideoResolutionLevel;
}
