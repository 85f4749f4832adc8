/*
 * Wraps one QuestionPackage for a detail response. The getter returns exactly what the setter
 * stored, or null if the setter was never called.
 */
package com.zalbevia.teacher.response.vo.qb_question.response;

import com.zalbevia.teacher.response.vo.qb_question.vo.QuestionPackage;

public class QuestionPackageDetailResponse {

    private QuestionPackage questionPackage;

    public QuestionPackage getQuestionPackage() {
        return questionPackage;
    }

    public void setQuestionPackage(QuestionPackage questionPackage) {
        this.questionPackage = questionPackage;
    }
}
