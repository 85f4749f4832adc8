/*
 * Holds the answer to a single blank together with its index.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class InputStringPartialAnswer extends BaseStructure {

    /**
     * An int that defaults to 0, so an unset index reads the same as index 0.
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
