/*
 * Holds the student's chosen matches as a Set of MatchingMatrixEntry; duplicate entries collapse
 * according to MatchingMatrixEntry's equals and hashCode.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.Set;

public class MatchingMatrixAnswer extends BaseStructure {
    private Set<MatchingMatrixEntry> shouldMatchEntries;

    public Set<MatchingMatrixEntry> getShouldMatchEntries() {
        return shouldMatchEntries;
    }

    public void setShouldMatchEntries(Set<MatchingMatrixEntry> shouldMatchEntries) {
        this.shouldMatchEntries = shouldMatchEntries;
    }
}
