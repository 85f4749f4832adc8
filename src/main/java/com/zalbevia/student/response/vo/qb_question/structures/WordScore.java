/*
 * The score for one word of a spoken answer: the word itself, the raw score from the speech
 * evaluation engine, and a whole-number score suggested for storage. AudioEvalAnswer keeps a list
 * of these.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class WordScore extends BaseStructure {
    private String word;
    private Double iflyScore;// 讯飞返回的评分
    private Integer suggestScore;// 基于讯飞评分建议存储到数据库的分数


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
