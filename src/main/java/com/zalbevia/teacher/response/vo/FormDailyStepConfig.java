/*
 * Day count plus step start and end offsets held as millisecond longs.
 */
package com.zalbevia.teacher.response.vo;

public class FormDailyStepConfig {


    public int dayAmount;

    public long stepStartTimeOffsetMillis;
    public long stepEndTimeOffsetMillis;


}
