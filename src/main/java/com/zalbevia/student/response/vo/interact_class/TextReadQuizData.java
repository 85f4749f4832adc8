/*
 * One text item to read aloud: its id, foreign text, sample audio, evaluation content, and an
 * auto-evaluation flag.
 */
package com.zalbevia.student.response.vo.interact_class;

import com.zalbevia.common.response.vo.EvalContent;

/**
 * 读课文数据
 */
public class TextReadQuizData {

    public long id;

    /**
     * 原文
     */
    public String foreignText;

    /**
     * 音频地址
     */
    public String audioUrl;

    public boolean enableAutoEvaluation;

    public EvalContent evalContent;
}
