/*
 * One scheduled lesson of a class: its title, status, time span, lesson count, source course-plan
 * lesson, classroom, and the teachers and students linked to it.
 */
package com.zalbevia.teacher.response.vo.courseplan;

import com.zalbevia.teacher.response.vo.ClassroomBrief;

import java.util.List;

public class Lesson {

    public static final byte STATUS_WAIT_FOR_START = 1;
    public static final byte STATUS_END = 2;

    public long id;
    public String title; //标题
    /**
     * Uses STATUS_WAIT_FOR_START (1) or STATUS_END (2); startTime and endTime are boxed and may be
     * null.
     */
    public byte status; //1未上 2已上
    public Long startTime;
    public Long endTime;
    public Double lessonCount; //课时数
    public long courseplanLessonId; //对应课程模板课时id
    public ClassroomBrief classroom; //课程
    public List<TeacherLesson> teacherLessonList; //老师列表
    public List<StudentLesson> studentLessonList; //学生列表
}
