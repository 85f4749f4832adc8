/*
 * Video settings for a classroom: who may see video, and the resolution levels for students and
 * for the teacher.
 */
package com.zalbevia.student.response.vo;

public class ClassroomConfig {
    // 视频分辨级别
    // 清晰
    public static final byte VIDEO_RESOLUTION_HIGH  = 1;
    // 流程
    public static final byte VIDEO_RESOLUTION_FLUENT  = 2;

    public static final byte VIDEO_VISIBLE_ALL  = 1;//全部可见
    public static final byte VIDEO_VISIBLE_ON_WALL  = 2;//上墙可见
    public static final byte VIDEO_VISIBLE_HIDE  = 3;//都不可见

    /**
     * Byte fields left unset stay 0, which matches no constant here.
     */
    public byte videoVisibleLevel;
    public byte studentVideoResolutionLevel;
    public byte teacherVideoResolutionLevel;
}
