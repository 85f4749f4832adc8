/*
 * Describes a follow-up event as a byte type code plus a string map of details keyed by the KEY_
 * constants here.
 */
package com.zalbevia.teacher.VAPPSdk.vo;

import java.util.Map;

/**
 * 事件关联的其他内容
 */
public class ExtraEvent {
    
    public static final String KEY_CLASSHW_ID = "class_hw_id";
    public static final String KEY_EVENT_INTRODUCTION_JSON = "event_introduction_json";

    /**
     * 老师在班级里批改完作业
     **/
    public static final byte TYPE_TEACHER_JUDGE_HOMEWORK_COMPLETE = 1;

    /**
     * 老师在group_detail页编辑完简介
     **/
    public static final byte TYPE_TEACHER_EDIT_EVENT_INTRODUCTION_COMPLETE = 4;


    /**
     * Holds one of the TYPE_ constants, 1 or 4; it is 0 when unset, which matches neither.
     */
    public byte eventType;

    /**
     * Stays null unless assigned, since it has no initializer.
     */
    public Map<String, String> eventDetail;

}
