/*
 * Holds one judged answer, keyed by questionBankQuestionId, behind plain getters and setters.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

/**
 * The score the server gave one answer of a batch.
 */
public class JudgeAnswerResult {

    private long questionBankQuestionId;
    /**
     * Boxed like isCorrect, so an answer without a score reads null rather than 0; unboxing it
     * without a null check throws.
     */
    private Double score;
    /**
     * Null when the answer could not be judged right or wrong.
     */
    private Boolean isCorrect;

    public long getQuestionBankQuestionId() {
        return questionBankQuestionId;
    }

    public void setQuestionBankQuestionId(long questionBankQuestionId) {
        this.questionBankQuestionId = questionBankQuestionId;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Boolean getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(Boolean isCorrect) {
        this.isCorrect = isCorrect;
    }
}
