/*
 * One competitor entry in a battle group; isSelf marks the current user and is what
 * BattleGroup.getSelfIndex scans for.
 */
package com.zalbevia.student.response.vo.arena;

import com.zalbevia.student.response.vo.BattleResultDetail;

public class BattleCompetitor {

    public long replayId;

    public Competitor competitor;

    public boolean isSelf;


    public BattleResultDetail.CompetitorResultDetail resultDetail;

    public CompetitorIdentifier competitorIdentifier;

}
