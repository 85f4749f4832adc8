/*
 * Holds the correct matches as a Set of MatchingMatrixEntry, in the same shape as
 * MatchingMatrixAnswer, so the two sets line up entry for entry.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.Set;

public class MatchingMatrixSolution extends BaseStructure {
    private Set<MatchingMatrixEntry> shouldMatchEntries;

    public Set<MatchingMatrixEntry> getShouldMatchEntries() {
        return shouldMatchEntries;
    }

    public void setShouldMatchEntries(Set<MatchingMatrixEntry> shouldMatchEntries) {
        this.shouldMatchEntries = shouldMatchEntries;
    }
}
