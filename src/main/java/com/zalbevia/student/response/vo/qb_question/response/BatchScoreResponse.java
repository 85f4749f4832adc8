/*
 * Wraps a list of JudgeAnswerResult values as the body of a batch scoring reply; the list stays
 * null until setResults is called.
 */
package com.zalbevia.student.response.vo.qb_question.response;

import com.zalbevia.student.response.vo.qb_question.structures.JudgeAnswerResult;

import java.util.List;

public class BatchScoreResponse {
    private List<JudgeAnswerResult> results;

    public List<JudgeAnswerResult> getResults() {
        return results;
    }

    public void setResults(List<JudgeAnswerResult> results) {
        this.results = results;
    }
}
