/*
 * Course progress of one student: module completion rate and count, and lessons taken out of the
 * lesson total.
 */
package com.zalbevia.teacher.response.vo.coursestats;

public class StudentCourseStats {

    public long studentId;
    public String studentName; //学生姓名
    public float completionLessonModuleRate; //模块总数完成率
    public int completeLessonModuleCount; //完成模块数
    public int lessonCount; //课时总数
    public int participateLessonCount; //参与课时数
    public int courseId; //商课id
}
