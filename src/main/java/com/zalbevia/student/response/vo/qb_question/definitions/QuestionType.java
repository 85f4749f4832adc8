package com.zalbevia.student.response.vo.qb_question.definitions;

/**
 * Question type codes, stored as byte, so every code must stay within -128..127. Each module takes
 * its own range: the 熟记 types use 1-9, exercises use 30-33, Listening 40-49, Speaking 51-52,
 * Reading 61-64 and Writing 71-72.
 */
public class QuestionType {

    // 熟记模块的题
    public static final byte DEFAULT_SINGLE_SELECTION = 1;// 单选
    public static final byte DEFAULT_MULTIPLE_SELECTION = 2;// 多选
    public static final byte DEFAULT_TEXT_INPUT = 3;// 填空
    public static final byte DEFAULT_SELECT_TEXT_INPUT = 4;// 划词填空
    public static final byte DEFAULT_SINGLE_MATCH = 5;// 单句连线
    public static final byte DEFAULT_MULTIPLE_MATCH = 6;// 多项连线
    public static final byte DEFAULT_AUDIO_INPUT = 7;// AI 口头回答
    public static final byte DEFAULT_STEM_BASED = 8;// STEM 集合题
    public static final byte DEFAULT_ARTICLE_COMPLETION = 9;// 文章补全

    // Reading 模块
    public static final byte R1 = 61;
    public static final byte R2 = 62;
    public static final byte R3 = 63;
    public static final byte R4 = 64;

    // Writing 模块
    public static final byte W1 = 71;
    public static final byte W2 = 72;

    // Listening 模块
    public static final byte L0 = 40;// 无题
    public static final byte L1 = 41;// 听单词拼写
    public static final byte L2 = 42;// 听图片选词意
    public static final byte L3 = 43;// 听句子选择正误
    public static final byte L4 = 44;// 听句复述
    public static final byte L5 = 45;// 听短文写关验词
    public static final byte L6 = 46;// 听写英文句子
    public static final byte L7 = 47;// S-V-O
    public static final byte L8 = 48;// S-V-O-O
    public static final byte L9 = 49;// S-V-O-C


    // Speaking 模块
    public static final byte S1 = 51;// 看图说话
    public static final byte S2 = 52;// 四人情境对话


    // 习题
    public static final byte EXERCISE_SINGLE_SELECTION = 30;
    public static final byte EXERCISE_TEXT_INPUT = 31;
    public static final byte EXERCISE_SELECT_TEXT_INPUT = 32;
    public static final byte EXERCISE_STEM_BASED = 33;


}
