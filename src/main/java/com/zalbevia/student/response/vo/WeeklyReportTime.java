/*
 * Identifies one weekly report period for a student by month and week of month, with its from and
 * to times.
 */
package com.zalbevia.student.response.vo;

public class WeeklyReportTime {
    public long studentId;
    public long weekCountOfMonth;
    public long month;
    public long fromTime;
    public long toTime;
}
