/*
 * Time offset given either in hours or in days plus a time of day.
 */
package com.zalbevia.teacher.response.vo.courseplan;

public class TimeOffset {

    public Integer hourOffset; //当前时间+小时偏移数
    public Integer dayOffset; //当前时间+天数
    public long msTime; //hhmm
}
