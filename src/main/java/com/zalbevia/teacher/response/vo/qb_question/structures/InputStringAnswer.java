/*
 * Holds a text-input answer as a list of InputStringSingleBlankAnswer entries, one per blank in
 * list order; the list is null until set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

public class InputStringAnswer extends BaseStructure {

    private List<InputStringSingleBlankAnswer> blanks;

    public List<InputStringSingleBlankAnswer> getBlanks() {
        return blanks;
    }

    public void setBlanks(List<InputStringSingleBlankAnswer> blanks) {
        this.blanks = blanks;
    }
}
