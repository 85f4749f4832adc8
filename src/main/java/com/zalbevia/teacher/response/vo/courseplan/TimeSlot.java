/*
 * Daily time window measured in seconds from midnight; for example, 32400 is 09:00.
 */
package com.zalbevia.teacher.response.vo.courseplan;

public class TimeSlot {

    public long id;
    public int startSec; //开始时间(距离当天开始的秒数)
    public int endSec; //结束时间(距离当天开始的秒数)
}
