/*
 * Holds the entries an answer marks as matched as a Set of MatchingMatrixEntry, so duplicates
 * collapse according to that class's equals and hashCode.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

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
