/*
 * Display settings for a question; interactionType is a boxed Byte, so null means no interaction
 * type was set.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class QuestionConfig extends BaseStructure {

    private Byte interactionType;// 题目交互展示类型

    public Byte getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(Byte interactionType) {
        this.interactionType = interactionType;
    }
}
