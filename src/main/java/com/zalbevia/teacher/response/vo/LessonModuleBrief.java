/*
 * Brief entry for a lesson module: icon, title, a homework or book type, a status, and ids linking
 * it to a foreign record, a course plan module and a lesson, plus a deep link.
 */
package com.zalbevia.teacher.response.vo;

public class LessonModuleBrief {

    public long id;

    public String iconUrl;

    public String title;

    public byte type;

    public byte status;


    public final static byte TYPE_HOMEWORK = 1;
    public final static byte TYPE_BOOK = 2;

    /**
     * Status codes are not consecutive, so a range check cannot replace matching exact values.
     */
    public final static byte STATUS_UNPUBLISHED = 1;
    public final static byte STATUS_PUBLISHED = 2;
    public final static byte STATUS_ALL_FINISHED_JUDGED = 9;
    public final static byte STATUS_PARTIAL_FINISHED = 2;
    public final static byte STATUS_WAIT_JUDGED = 5;

    public long foreignId;
    public long courseplanLessonModuleId;
    public long lessonId;

    public String deepLinkUrl;
}
