package com.zalbevia.student.response.vo;

/**
 * Holds a start and an end time as long values, with no behaviour of its own.
 */
public class Period {

    public long startTime;
    public long endTime;
}
