/*
 * Wraps a single QBQuestion for a detail response. The question stays null until setQuestion is
 * called.
 */
package com.zalbevia.teacher.response.vo.qb_question.response;

import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;

public class QuestionDetailResponse {

    private QBQuestion question;

    public QBQuestion getQuestion() {
        return question;
    }

    public void setQuestion(QBQuestion question) {
        this.question = question;
    }
}
