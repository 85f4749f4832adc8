/*
 * The expected answers for a fill-in question, one InputStringSingleBlankSolution per blank, in
 * the same list shape as InputStringAnswer.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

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
