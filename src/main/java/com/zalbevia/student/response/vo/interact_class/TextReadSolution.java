package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 答案
 */
public class TextReadSolution {

    /**
     * 问题id
     */
    public long questionId;

    /**
     * 音频地址
     */
    public String audioUrl;

    /**
     * 音频名称
     */
    public String audioName;

    /**
     * 音频本地路径
     */
    public String audioPath;

    /**
     * 上传时间
     */
    public String createTime;

    /**
     * 分数
     */
    public int score;

    /**
     * 逐字句分数
     */
    public List<WordScore> wordScores;

}
