/*
 * Time span given by a start timestamp and an end timestamp, both held as longs.
 */
package com.zalbevia.teacher.response.vo;

public class Period {
    public long startTime;
    public long endTime;
}
