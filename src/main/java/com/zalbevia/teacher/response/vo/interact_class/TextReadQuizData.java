package com.zalbevia.teacher.response.vo.interact_class;

import com.zalbevia.common.response.vo.EvalContent;

/**
 * One reading item: the foreign text, a reference audio, evaluation content, and whether automatic
 * evaluation is on.
 */
public class TextReadQuizData {

    public long id;
    public String foreignText;
    public String audioUrl;
    public EvalContent evalContent;
    public boolean enableAutoEvaluation;
}
