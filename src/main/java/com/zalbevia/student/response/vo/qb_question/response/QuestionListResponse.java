/*
 * Wraps a list of QBQuestion objects for a list reply; the getter hands back the same list
 * reference that the setter stored.
 */
package com.zalbevia.student.response.vo.qb_question.response;

import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;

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
