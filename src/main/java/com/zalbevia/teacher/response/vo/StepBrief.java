/*
 * Short summary of a step: id, stepIndex, status, time window and position in the student app.
 */
package com.zalbevia.teacher.response.vo;

public class StepBrief {
    public long id;
    public int stepIndex;
    public byte status;
    public long startTime;
    public long endTime;
    public long createTime;
    public StudentAppStepPosition studentAppStepPosition;
}
