/*
 * Mutable segment that is either shown text or a blank; candidateIndex starts at -1.
 */
package com.zalbevia.teacher.response.vo.qb_question.vo;

public class QBSplitResult {
    public final static byte TYPE_SHOW = 1;
    public final static byte TYPE_BLANK = 2;
    public String str;
    public byte type;
    public int blankIndex;
    public int candidateIndex = -1;
}
