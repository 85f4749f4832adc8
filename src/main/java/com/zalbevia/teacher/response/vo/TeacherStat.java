/*
 * Publish and judge totals for one teacher.
 */
package com.zalbevia.teacher.response.vo;

public class TeacherStat {
    public int teacherId;
    public int publishCount;
    public int judgeCount;
}
