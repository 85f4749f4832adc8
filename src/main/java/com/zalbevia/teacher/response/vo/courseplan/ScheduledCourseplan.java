/*
 * A course package that applies over a date range, with isChecked to track whether it is selected.
 */
package com.zalbevia.teacher.response.vo.courseplan;

public class ScheduledCourseplan {

    public long id;
    public int courseplanId; //课程包id
    public String title; //课程包名称
    public long startDate; //生效的起始时间
    public long endDate; //失效的结束时间
    public boolean isChecked;
}
