/*
 * Two long offsets that bound a daily step, and the number of days.
 */
package com.zalbevia.student.response.vo;

public class FormDailyStepConfig {

    public long stepStartTimeOffsetMillis;
    public long stepEndTimeOffsetMillis;
    public int dayAmount;
}
