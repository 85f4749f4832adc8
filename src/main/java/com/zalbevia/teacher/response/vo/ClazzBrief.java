/*
 * A short class entry for a task, with student totals, finished count, average score and a deep
 * link.
 */
package com.zalbevia.teacher.response.vo;

public class ClazzBrief {

    public long id;
    public String info;
    public int taskTotalStudentCount;
    public int taskFinishedStudentCount;
    public double taskAverageScore;
    public String portraitUrl;
    public String deepLinkUrl;
    public long eventId;

}
