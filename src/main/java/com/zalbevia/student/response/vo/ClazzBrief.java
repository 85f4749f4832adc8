/*
 * Short class summary that counts students who finished a task out of the total.
 */
package com.zalbevia.student.response.vo;

public class ClazzBrief {
    public long id;
    public String info;
    public String portraitUrl;
    public int taskFinishedStudentCount;
    public int taskTotalStudentCount;
    public long eventId;
}
