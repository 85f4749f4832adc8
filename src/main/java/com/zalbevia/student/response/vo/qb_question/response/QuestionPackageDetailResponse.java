/*
 * Wraps one QuestionPackage for a package detail reply; the field is null until setQuestionPackage
 * is called, and the getter returns that same reference.
 */
package com.zalbevia.student.response.vo.qb_question.response;

import com.zalbevia.student.response.vo.qb_question.vo.QuestionPackage;

public class QuestionPackageDetailResponse {
    private QuestionPackage questionPackage;

    public QuestionPackage getQuestionPackage() {
        return questionPackage;
    }

    public void setQuestionPackage(QuestionPackage questionPackage) {
        this.questionPackage = questionPackage;
    }
}
