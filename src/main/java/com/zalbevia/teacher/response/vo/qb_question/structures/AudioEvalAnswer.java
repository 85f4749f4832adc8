/*
 * Holds an evaluated audio answer: where the recording is, its length, an overall score pair, and
 * per-word scores built from WordScore. It has plain getters and setters with no checks, so every
 * field stays null until set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

public class AudioEvalAnswer extends BaseStructure {

    private String audioUrl;

    private Long audioLength;

    // ifly below

    private Double iflyScore;

    private Integer suggestScore;

    /**
     * Per-word breakdown that mirrors the overall iflyScore and suggestScore pair. The setter
     * keeps the caller's list reference rather than a copy.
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
