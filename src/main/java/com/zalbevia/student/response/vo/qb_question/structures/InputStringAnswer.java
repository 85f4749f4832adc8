/*
 * A fill-in answer made of one InputStringSingleBlankAnswer per blank, held in a list so the order
 * of the blanks is kept.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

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
