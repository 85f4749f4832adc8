/*
 * One piece of split question text, typed as shown text or a numbered blank.
 */
package com.zalbevia.student.response.vo.qb_question.vo;

public class QBSplitResult {

    public final static byte TYPE_SHOW = 1;
    public final static byte TYPE_BLANK = 2;

    public String str;
    /*
    TYPE_SHOW 1
    TYPE_BLANK 2
     */
    public byte type;

    public int blankIndex;
}
