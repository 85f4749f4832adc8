/*
 * Wraps the results of scoring a batch as a list of JudgeAnswerResult. The list stays null until
 * set, and the setter stores the caller's reference.
 */
package com.zalbevia.teacher.response.vo.qb_question.response;

import com.zalbevia.teacher.response.vo.qb_question.structures.JudgeAnswerResult;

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
