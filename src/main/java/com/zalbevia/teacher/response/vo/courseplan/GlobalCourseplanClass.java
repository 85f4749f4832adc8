package com.zalbevia.teacher.response.vo.courseplan;

/**
 * Class that can be chosen for a course package. enrolledStudentCount can be lower than
 * studentCount.
 */
public class GlobalCourseplanClass {

    public long id; //班级Id
    public String info; //班级信息
    public int studentCount; //班级学生数
    public int enrolledStudentCount; //可加入课程包的学生数
    public long orgId; //默认机构id
}
