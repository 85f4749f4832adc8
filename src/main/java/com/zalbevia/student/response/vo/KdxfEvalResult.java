package com.zalbevia.student.response.vo;

import java.util.List;

/**
 * Holds an evaluation result. The sentence score starts at 0 rather than null, alongside per-word
 * scores and a rejection flag with its text.
 */
public class KdxfEvalResult {
    public Double sentenceScore = 0d;
    public List<WordScore> wordScores;
    public boolean isRejected;
    public String rejectText;
}
