/*
 * Describes a completion event: eventType holds one of the three TYPE_ byte codes, and eventDetail
 * maps the KEY_ constants to string ids.
 */
package com.zalbevia.student.VAPPSdk.vo;

import java.util.Map;

public class ExtraEvent {
    public static final String KEY_CLASSHW_ID = "class_hw_id";
    public static final String KEY_STUDENT_HW_ID = "student_hw_id";
    public static final String KEY_LESSON_ID = "lesson_id";

    public static final byte TYPE_TEACHER_JUDGE_HOMEWORK_COMPLETE = 1;
    public static final byte TYPE_STUDENT_SELFSTUDY_COMPLETE = 2;
    public static final byte TYPE_STUDENT_HOMEWORK_COMPLETE = 3;
    /**
     * Defaults to 0, which matches none of the TYPE_ constants.
     */
    public byte eventType;

    public Map<String, String> eventDetail;


}
