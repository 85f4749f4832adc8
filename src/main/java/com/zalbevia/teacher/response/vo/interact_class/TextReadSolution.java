/*
 * One recorded reading attempt: the overall score, the audio, per-word scores and the question it
 * answers.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class TextReadSolution {

    public long createTime;
    public long score;
    public String audioUrl;
    public String audioName;
    public List<WordScore> wordScores;
    public Long questionId;
}
