package com.zalbevia.teacher.response.vo.courseplan;

/**
 * Publish and deadline offsets for one module. timeConfigType defaults to the day offset plus time
 * scheme, so it applies when the field is not set.
 */
public class ModuleTimeOffset {

    public static final byte TIME_CONFIG_TYPE_HOUR_OFFSET = 1; //费课时开课计划按上课时间偏移数
    public static final byte TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME = 2; //费课时开课计划按相对天数+具体时间方案

    public long courseplanLessonModuleId; //模块id
    public String title; //模块名称
    public byte moduleType; //模块类型 1小测 2预习作业 3复习作业 4课件
    public TimeOffset pubTimeOffset; //模块发布时间偏移值
    public TimeOffset deadlineTimeOffset; //模块截止时间偏移值
    /**
     * Picks which TimeOffset fields apply: hourOffset for type 1, or dayOffset and msTime for type
     * 2.
     */
    public byte timeConfigType = TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME; //费课时开课计划
}
