/*
 * Links one student, by id and name, to a lesson record.
 */
package com.zalbevia.teacher.response.vo.courseplan;

public class StudentLesson {

    public long id;
    public String studentName;
    public int studentId;
}
