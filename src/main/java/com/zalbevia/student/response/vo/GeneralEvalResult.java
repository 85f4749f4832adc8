/*
 * Result of one evaluation: a sentence score, per-word scores and a rejection flag with its text.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class GeneralEvalResult{
    /**
     * Starts at 0.0 so the empty constructor still yields a score, but the full constructor may
     * pass null.
     */
    public Double sentenceScore = 0.0;
    public List<WordScore> wordScores;
    public boolean isRejected;
    public String rejectText;

    public GeneralEvalResult() {
    }

    public GeneralEvalResult(Double sentenceScore, List<WordScore> wordScores, boolean isRejected, String rejectText) {
        this.sentenceScore = sentenceScore;
        this.wordScores = wordScores;
        this.isRejected = isRejected;
        this.rejectText = rejectText;
    }
}
