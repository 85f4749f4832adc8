/*
 * Wraps one list of strings that the setter stores and the getter returns as is, so it may be
 * null.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

/**
 * The accepted strings of one blank; an answer is correct when it equals one of them.
 */
public class InputStringSingleBlankSolution extends BaseStructure {

    private List<String> strings;

    public List<String> getStrings() {
        return strings;
    }

    public void setStrings(List<String> strings) {
        this.strings = strings;
    }
}
