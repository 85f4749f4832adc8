/*
 * Brief form of a step: id, times, status, index and position.
 */
package com.zalbevia.student.response.vo;

public class StepBrief {
    public long id;
    public long startTime;
    public long endTime;
    public byte status;
    public long createTime;
    public int stepIndex;
    public StudentAppStepPosition studentAppStepPosition;
}
