package com.zalbevia.student.response.vo;

/**
 * Summarises one module of a lesson. type separates homework from book modules, and status records
 * whether the student finished it.
 */
public class LessonModuleBrief {

    public static final byte TYPE_HOMEWORK = 1;
    public static final byte TYPE_BOOK = 2;
    /**
     * The status values jump from 2 to 9, so any other stored value matches neither constant.
     */
    public static final byte STATUS_STUDENT_UNFINISHED = 2; // 未完成
    public static final byte STATUS_STUDENT_FINISHED = 9;   // 已完成

    public long id;
    public long courseplanLessonModuleId;
    public long lessonId;
    public byte status;     // 学生是否完成，参考STATUS_STUDENT*
    public byte type;
    public long foreignId;
    public String title;
    public String iconUrl;
    public String deepLinkUrl;  // type=2的时候是课程页面的deeplink链接
}
