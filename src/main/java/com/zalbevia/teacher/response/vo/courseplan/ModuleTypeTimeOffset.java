/*
 * Publish and deadline time offsets for a whole module type rather than for one module, plus the
 * scheme used to read them.
 */
package com.zalbevia.teacher.response.vo.courseplan;

public class ModuleTypeTimeOffset {

    public static final byte TIME_CONFIG_TYPE_HOUR_OFFSET = 1; //费课时开课计划按上课时间偏移数
    public static final byte TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME = 2; //费课时开课计划按相对天数+具体时间方案

    public byte moduleType; //1小测 2预习作业 3复习作业 4课件
    public TimeOffset pubTimeOffset; //模块发布时间偏移值
    public TimeOffset deadlineTimeOffset; //模块截止时间偏移值
    /**
     * Defaults to 2, TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME, unless a caller sets it to 1 for hour
     * offsets.
     */
    public byte timeConfigType = TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME; //费课时开课计划
}
