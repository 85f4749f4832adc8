/*
 * Carries what is needed to score an answer: the question id, an optional package id and the
 * answer itself.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class QuestionAnswerScoreRequest extends BaseStructure {

    /**
     * A primitive long that defaults to 0, while questionPackageId is a boxed Long that may be
     * null.
     */
    private long questionId;

    private Long questionPackageId;

    private QBQuestionAnswer answer;

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public Long getQuestionPackageId() {
        return questionPackageId;
    }

    public void setQuestionPackageId(Long questionPackageId) {
        this.questionPackageId = questionPackageId;
    }

    public QBQuestionAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(QBQuestionAnswer answer) {
        this.answer = answer;
    }
}
