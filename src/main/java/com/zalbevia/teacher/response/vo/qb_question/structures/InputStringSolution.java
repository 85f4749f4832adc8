/*
 * Holds the expected solution for a text-input question as a list of
 * InputStringSingleBlankSolution entries, one per list position; the list is null until set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

public class InputStringSolution extends BaseStructure {

    private List<InputStringSingleBlankSolution> blanks;

    public List<InputStringSingleBlankSolution> getBlanks() {
        return blanks;
    }

    public void setBlanks(List<InputStringSingleBlankSolution> blanks) {
        this.blanks = blanks;
    }

}
