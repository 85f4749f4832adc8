/*
 * Links a student to a lesson, with display info, type and status codes, a classroom summary, and
 * a lesson count and start time that may be null.
 */
package com.zalbevia.student.response.vo;

public class StudentLesson {
    public long id;

    public long studentId;

    public long lessonId;

    public String studentName;

    public String info;

    public int type;

    public String title;

    public CourseClassroomBrief classroomBrief;

    public byte status;

    public Double lessonCount;

    public Long startTime;

}
