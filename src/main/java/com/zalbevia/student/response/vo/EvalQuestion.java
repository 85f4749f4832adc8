/*
 * Links a question id and a topic id to a machine score; all three are nullable.
 */
package com.zalbevia.student.response.vo;

public class EvalQuestion {
    public Integer questionId;
    public Integer topicId;
    /**
     * 机器评分
     */
    public Double machineScore;
}
