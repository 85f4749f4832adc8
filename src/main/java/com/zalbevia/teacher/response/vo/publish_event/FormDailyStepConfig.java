/*
 * Daily step settings: a day count and each step's start and end as millisecond offsets.
 */
package com.zalbevia.teacher.response.vo.publish_event;

public class FormDailyStepConfig {

    public Integer dayAmount;
    /**
     * 步骤起止时间，用相对起始时间的offset表示
     */
    public Long stepStartTimeOffsetMillis;
    public Long stepEndTimeOffsetMillis;


}
