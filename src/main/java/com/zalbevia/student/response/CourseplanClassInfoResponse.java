/*
 * Gathers a course-plan class view: the Clazz, separate lists of main and assistant Teacher
 * objects from the teacher package, the StudentCourse, a lesson count with its StudentLesson list,
 * and a class book URL.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.StudentCourse;
import com.zalbevia.student.response.vo.StudentLesson;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

public class CourseplanClassInfoResponse extends BaseResponse {

    public Clazz clazz;
    public List<Teacher> mainTeacherList;
    public List<Teacher> assistTeacherList;
    public StudentCourse course;
    public int studentLessonCount;   //已结课数，总课程数
    public List<StudentLesson> studentLessonList;
    public String classBookUrl;

}
