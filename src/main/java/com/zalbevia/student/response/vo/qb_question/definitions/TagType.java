/*
 * Byte codes 1 to 3 that classify a tag as structure, knowledge or ability.
 */
package com.zalbevia.student.response.vo.qb_question.definitions;

public class TagType {
    public static final byte STRUCTURE = 1;// 话题、关键词等
    public static final byte KNOWLEDGE = 2;// 语法等知识，如冠词相关
    public static final byte ABILITY = 3;// 能力相关，如发散思维


}
