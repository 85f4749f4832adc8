/*
 * One scored unit of a result's details list: a score, its text, timing and index span, and pause,
 * stress, tone and sense sub-scores.
 */
package com.zalbevia.student.response.vo.chisheng;

import com.alibaba.fastjson.annotation.JSONField;

public class Details {

    /**
     * char : [
     * score : 0
     */

    /**
     * 得分值
     */
    public int score;

    /**
     * 文本
     */
    @JSONField(alternateNames = "char")
    public String charX;

    /**
     * The JSON key "char" can't be a Java field name, so fastjson maps it to charX through
     * alternateNames; text is a separate field with its own key.
     */
    public String text;

    /**
     * 重音得分
     */
    public int stressscore;

    /**
     * dur : 34
     * start : 892
     * end : 926
     * beginindex : 0
     * endindex : 0
     */

    /**
     * {"char":"dog","score":74,"dur":48,"start":1590,"end":1638,"tonescore":77,"senseref":0,"stressscore":50,"beginindex":0,"endindex":0,"pause_ref":0,"indict":-1}
     */

    /**
     * 时长
     */
    public int dur;
    /**
     * 开始时间
     */
    public int start;
    /**
     * 结束时间
     */
    public int end;
    /**
     * 开始索引
     */
    public int beginindex;
    /**
     * 结束索引
     */
    public int endindex;

    /**
     * Primitive ints default to 0, so a sub-score absent from a detail, like the bracket entries
     * in the sample that carry only char and score, reads as 0.
     */
    public int fluency;

    public int indict;

    /**
     * 停顿位置
     */
    public int pause_ref;

    /**
     * 停顿得分
     */
    public int pause_score;

    /**
     * 语调重读
     */
    public int stressref;

    /**
     * 语义重读
     */
    public int senseref;

    /**
     * 语义重读得分
     */
    public int sensescore;

    /**
     * 语调得分
     */
    public int tonescore;

    /**
     * 语调重读
     */
    public int toneref;

}
