/*
 * Same shape as MatchingMatrixAnswer: a Set of MatchingMatrixEntry giving the entries that should
 * match.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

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
