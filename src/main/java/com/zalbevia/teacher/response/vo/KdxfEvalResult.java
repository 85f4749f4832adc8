/*
 * Holds the same result fields as GeneralEvalResult but has no constructors.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class KdxfEvalResult {

    public Double sentenceScore = 0.0;

    public List<WordScore> wordScores;

    public boolean isRejected;
    public String rejectText;

}
