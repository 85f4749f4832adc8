/*
 * Byte codes for question kinds, grouped in numeric bands. Every code is below 127, the largest
 * byte value, so each fits a signed byte without wrapping.
 */
package com.zalbevia.teacher.response.vo.qb_question.definitions;

public class QuestionType {

    // 1~9 base question type
    public static final byte DEFAULT_SINGLE_SELECTION = 1;
    public static final byte DEFAULT_MULTIPLE_SELECTION = 2;
    public static final byte DEFAULT_TEXT_INPUT = 3;
    public static final byte DEFAULT_SELECT_TEXT_INPUT = 4;
    public static final byte DEFAULT_SINGLE_MATCH = 5;
    public static final byte DEFAULT_MULTIPLE_MATCH = 6;
    public static final byte DEFAULT_AUDIO_INPUT = 7;
    public static final byte DEFAULT_STEM_BASED = 8;
    public static final byte DEFAULT_ARTICLE_COMPLETION = 9;

    // 30~33 exercise question type
    public static final byte EXERCISE_SINGLE_SELECTION = 30;
    public static final byte EXERCISE_TEXT_INPUT = 31;
    public static final byte EXERCISE_SELECT_TEXT_INPUT = 32;
    public static final byte EXERCISE_STEM_BASED = 33;

    // 40~49 ListeningSFillTheBlanksAttr,听力选词填空
    public static final byte L0 = 40;
    /**
     * Each Ln here equals 40 plus n; for example, L7 is 47.
     */
    public static final byte L1 = 41;
    public static final byte L2 = 42;
    public static final byte L3 = 43;
    public static final byte L4 = 44;
    public static final byte L5 = 45;
    public static final byte L6 = 46;
    public static final byte L7 = 47;
    public static final byte L8 = 48;
    public static final byte L9 = 49;

    // 51~61 AudioGroupAttr
    public static final byte S1 = 51;
    /**
     * S2 is 52.
     */
    public static final byte S2 = 52;

    // 61~71 relate base question type
    public static final byte R1 = 61;
    /**
     * R1 to R4 run 61 to 64, one apart.
     */
    public static final byte R2 = 62;
    public static final byte R3 = 63;
    public static final byte R4 = 64;

    // 71~81 writing
    public static final byte W1 = 71;
    /**
     * W2 is 72, one above W1.
     */
    public static final byte W2 = 72;

}
