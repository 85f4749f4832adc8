/*
 * Per-unit scores within a Result, with index range, timing and extra speaking scores.
 */
package com.zalbevia.teacher.response.vo.chisheng;

import com.alibaba.fastjson.annotation.JSONField;

public class Details {

    public int indict;
    /**
     * Java forbids a field named char, so charX also accepts the JSON key char through
     * alternateNames.
     */
    @JSONField(alternateNames = "char")
    public String charX;
    public int score;
    public int beginindex;
    public int endindex;
    public int start;
    public int dur;

    // speak
    public int fluency;
    public int stressscore;
    public int tonescore;
    public int senseref;
    public int stressref;
    public int sensescore;
    public int toneref;
    public int pause_ref;
    public int pause_score;
    public int end;


}
