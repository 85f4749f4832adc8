/*
 * A score for one word held as a double, beside an optional integer suggested score.
 */
package com.zalbevia.student.response.vo;

public class WordScore {
    public String word;
    public double score;
    public Integer suggestScore;
}
