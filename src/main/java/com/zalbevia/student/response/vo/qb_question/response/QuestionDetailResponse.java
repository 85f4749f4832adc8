/*
 * Wraps a single QBQuestion for a detail reply; getQuestion returns null until setQuestion stores
 * one.
 */
package com.zalbevia.student.response.vo.qb_question.response;

import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;

public class QuestionDetailResponse {
    private QBQuestion question;

    public QBQuestion getQuestion() {
        return question;
    }

    public void setQuestion(QBQuestion question) {
        this.question = question;
    }
}
