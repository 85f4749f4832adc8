/*
 * Wraps a list of QBQuestion for a list response. The list stays null until it is set, and
 * setQuestions keeps the caller's list reference.
 */
package com.zalbevia.teacher.response.vo.qb_question.response;

import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;

import java.util.List;

public class QuestionListResponse {

    private List<QBQuestion> questions;

    public List<QBQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QBQuestion> questions) {
        this.questions = questions;
    }
}
