/*
 * One segment of a split fill-in-blank text, either shown or a blank to fill.
 */
package com.zalbevia.student.response.vo;

public class SplitResult {
    public static final byte TYPE_SHOW = 1;
    public static final byte TYPE_BLANK = 2;

    public String str;
    public byte type;

    public int originIndex;
    public int noEnterIndex;

    /**
     * -1 means no candidate is chosen yet; Question treats any negative value as an empty blank.
     */
    public int filledCandidateIdx=-1;
}
