/*
 * Holds the web page URL for one configured page, with the ID_ constants naming page ids for
 * student and teacher screens.
 */
package com.zalbevia.student.response.vo;

public class VAppConfig {
    public static final int ID_STUDENT_QB_STUDENT_HW_DETAIL = 1;
    public static final int ID_TEACHER_QB_HW_PUBLISH = 2;
    public static final int ID_TEACHER_QB_STUDENT_HW_DETAIL = 3;
    public static final int ID_TEACHER_QB_HW_DETAIL = 4;
    public static final int ID_TEACHER_BEFORE_LESSON_HW_PUBLISH = 5;
    public static final int ID_TEACHER_CLASS_HW_STAT = 6;
    public static final int ID_STUDENT_POCKET_BOOK_HOME = 9;
    public static final int ID_STUDENT_INTERACT_CLASS_BATTLE = 15;
    public static final int ID_TEACHER_INTERACT_CLASS_BATTLE = 16;
    public static final int ID_STUDENT_NET_SPEED_TEST = 21;
    /**
     * Ids are not listed in numeric order and leave gaps: 20 and 19 follow 21, and 7, 8, 10 to 14,
     * 17 and 18 are not defined here.
     */
    public static final int ID_TEACHER_COURSEPLAN = 20;
    public static final int ID_STUDENT_COURSEPLAN = 19;
    /* web页面地址*/
    public String webPageUrl;

}
