/*
 * Carries the answer to a single blank of a fill-in question: blankIdx picks the blank and blank
 * holds the text entered for it.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class InputStringPartialAnswer extends BaseStructure {
    /**
     * A primitive int defaults to 0, so an index that was never set points at the first blank.
     */
    private int blankIdx;
    private InputStringSingleBlankAnswer blank;

    public int getBlankIdx() {
        return blankIdx;
    }

    public void setBlankIdx(int blankIdx) {
        this.blankIdx = blankIdx;
    }

    public InputStringSingleBlankAnswer getBlank() {
        return blank;
    }

    public void setBlank(InputStringSingleBlankAnswer blank) {
        this.blank = blank;
    }
}
