/*
 * Holds a question's interaction type as a boxed Byte, so it may be null when not configured.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class QuestionConfig extends BaseStructure {

    private Byte interactionType;

    public Byte getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(Byte interactionType) {
        this.interactionType = interactionType;
    }
}
