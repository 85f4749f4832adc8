/*
 * Holds the candidate words as a list of strings, stored and returned as given and null until set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

/**
 * The candidate words offered for the blanks of a select-text question.
 */
public class SelectTextCandidates extends BaseStructure {

    private List<String> candidates;

    public List<String> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<String> candidates) {
        this.candidates = candidates;
    }
}
