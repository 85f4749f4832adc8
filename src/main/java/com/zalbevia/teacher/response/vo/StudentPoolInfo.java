/*
 * Pairs an organization id with how many of its students finished a task.
 */
package com.zalbevia.teacher.response.vo;

public class StudentPoolInfo {
    public long orgId;
    public int taskFinishedStudentCount;
}
