/*
 * Holds the accepted strings as a list that is stored and returned as given, and null until set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

/**
 * The accepted strings for one blank; the first one is the one shown as the correct answer.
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
