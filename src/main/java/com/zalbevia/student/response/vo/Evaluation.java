/*
 * Summary of one survey: its title, status, type, count of student evaluations, an added boost, an
 * image and notice text.
 */
package com.zalbevia.student.response.vo;

public class Evaluation {
    public int id;
    public String title;
    public int status;
    public long createTime;
    public int studentEvaluationCount;
    /**
     * 问卷类型（1-评价页，2-直达页，3-表单页）
     */
    public int type;
    public String info;
    /**
     * 假量加成，不为空时会加给各百分比
     */
    public int fakeLv;

    /**
     * 回倒评价列表页上的图片地址
     */
    public String imageUrl;

    /**
     * 温馨提示
     */
    public String notice;



}
