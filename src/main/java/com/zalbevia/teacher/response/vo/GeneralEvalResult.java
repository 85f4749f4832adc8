/*
 * Speech evaluation result: a sentence score, per-word scores, and a rejection flag with its text.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class GeneralEvalResult {

    public Double sentenceScore = 0.0;

    public List<WordScore> wordScores;

    public boolean isRejected;
    public String rejectText;

    public GeneralEvalResult() {
    }

    /**
     * Omitted fields keep their defaults, so isRejected is false and rejectText is null; a null
     * sentenceScore argument replaces the 0.0 default with null.
     */
    public GeneralEvalResult(Double sentenceScore, List<WordScore> wordScores) {
        this.sentenceScore = sentenceScore;
        this.wordScores = wordScores;
    }

    public GeneralEvalResult(Double sentenceScore, List<WordScore> wordScores  ,boolean isRejected , String rejectText) {
        this.sentenceScore = sentenceScore;
        this.wordScores = wordScores;
        this.isRejected = isRejected;
        this.rejectText = rejectText;
    }
}
