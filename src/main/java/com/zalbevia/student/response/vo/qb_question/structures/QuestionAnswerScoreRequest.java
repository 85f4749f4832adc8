/*
 * One scoring request: the id of the question, an optional id for the package that contains it,
 * and the student's QBQuestionAnswer to be judged.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class QuestionAnswerScoreRequest extends BaseStructure {

    /**
     * A primitive long, so an id that was never set reads 0 rather than null, unlike
     * questionPackageId.
     */
    private long questionId;
    private Long questionPackageId;// 所属题包的id，可为空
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
