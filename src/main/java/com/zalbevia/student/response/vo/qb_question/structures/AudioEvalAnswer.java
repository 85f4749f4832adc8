/*
 * Holds the outcome of evaluating a recorded spoken answer: where the recording is, its length,
 * the raw score from the speech evaluation engine, a whole-number score suggested for storage, and
 * a WordScore for each evaluated word. Every field is a reference or boxed type, so each one stays
 * null until it is set.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

public class AudioEvalAnswer extends BaseStructure {
    private String audioUrl;

    /**
     * A Long rather than a long, so an unset length is null and stays distinct from a real length
     * of 0.
     */
    private Long audioLength;// 录音音频长度
    private Double iflyScore;// 讯飞返回的评分
    private Integer suggestScore;// 基于讯飞评分建议存储到数据库的分数
    /**
     * Each entry carries its own word, raw score and suggested score, so per-word results can be
     * shown alongside the overall score.
     */
    private List<WordScore> wordScores;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public Long getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(Long audioLength) {
        this.audioLength = audioLength;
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

    public List<WordScore> getWordScores() {
        return wordScores;
    }

    public void setWordScores(List<WordScore> wordScores) {
        this.wordScores = wordScores;
    }
}
