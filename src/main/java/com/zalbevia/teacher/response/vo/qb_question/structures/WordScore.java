/*
 * Scores a single word with the same iflyScore and suggestScore pair that AudioEvalAnswer holds
 * for the whole recording.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class WordScore extends BaseStructure {

    private String word;

    /**
     * A Double, while suggestScore is an Integer; both are boxed, so either may be null if never
     * set.
     */
    private Double iflyScore;

    private Integer suggestScore;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Double getIflyScore() {
        return iflyScore;
    }

    public void setIflyScore(Double iflyScore) {
        this.iflyScore = iflyScore;
    }

    public Integer getSuggestScore() {
        return suggestScore;
    }

    public void setSuggestScore(Integer suggestScore) {
        this.suggestScore = suggestScore;
    }

}
