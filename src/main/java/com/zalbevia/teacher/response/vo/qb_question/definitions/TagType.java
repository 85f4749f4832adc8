/*
 * Three tag kind codes from 1 to 3, so an ascending sort puts STRUCTURE first.
 */
package com.zalbevia.teacher.response.vo.qb_question.definitions;

public class TagType {

    // ordinal，用于展示排序
    // 结构、课程体系
    public static final byte STRUCTURE = 1;
    // 知识点、技能体系
    public static final byte KNOWLEDGE = 2;
    // 能力层次标签
    public static final byte ABILITY = 3;
}
