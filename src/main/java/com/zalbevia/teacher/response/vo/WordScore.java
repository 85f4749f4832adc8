/*
 * Scores one word; score is fractional, while suggestScore is a nullable integer.
 */
package com.zalbevia.teacher.response.vo;

public class WordScore {

    public double score;
    public String word;
    public Integer suggestScore;
}
