/*
 * Groups a class, the student's course in it, its homework and the unfinished count.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class StudentClass {

    public Clazz classInfo;
    public StudentCourse studentCourse;
    public List<StudentHomework> studentHomeworkList;
    public int unfinishedCount;

}
