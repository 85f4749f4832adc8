/*
 * Holds a student's course: title, dates, finished lesson count, status and statistics.
 */
package com.zalbevia.student.response.vo;

public class StudentCourse {

    public static final byte STATUS_ENABLED = 1;
    public static final byte STATUS_ENDED = 2;

    public int id;
    public String title;
    public String name;
    public long courseStartTime;
    public long courseEndTime;
    public byte sex;
    public int lessonFinishCount;
    /**
     * Takes STATUS_ENABLED (1) or STATUS_ENDED (2) from above, which match the inline comment.
     */
    public byte courseStatus;//1在教 2毕业
    public String alias;
    public String portraitUrl;
    public String mobile;
    public CourseStatData statData;


}
