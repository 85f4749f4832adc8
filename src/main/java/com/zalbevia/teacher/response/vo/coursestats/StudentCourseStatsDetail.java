/*
 * Detailed course progress of one student: modules completed against modules assigned, lessons
 * taken, study length, and a summary for each lesson.
 */
package com.zalbevia.teacher.response.vo.coursestats;

import java.util.List;

public class StudentCourseStatsDetail {

    public int completeLessonModuleCount; //完成模块数
    public int acceptLessonModuleCount; //布置模块数
    public int participateLessonCount; //参与课时数
    public long courseId; //商课id
    public int studentId; //学生id
    public int totalStudyLength;
    public List<StudentLessonStatsBrief> studentLessons;
}
