/*
 * Pairs a student with that student's exercise statistics.
 */
package com.zalbevia.teacher.response.vo.aiexercise;

import com.zalbevia.teacher.response.vo.Student;

public class StudentStat {

    public Student student;

    public AiExerciseStat stat;
}
