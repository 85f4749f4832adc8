package com.zalbevia.teacher.response.vo.courseplan;

import com.zalbevia.teacher.response.vo.Teacher;

/**
 * Wraps the teacher assigned to a lesson.
 */
public class TeacherLesson {

    public Teacher teacher;
}
