/*
 * Groups battle competitors with the group's result byte and a flag for whether the current user
 * belongs to it.
 */
package com.zalbevia.student.response.vo.arena;

import com.zalbevia.student.utils.DataUtils;

import java.util.List;

/**
 * 战斗分组对象
 */
public class BattleGroup {


    public byte result;

    public boolean isSelfGroup;

    /**
     * 组内的选手
     */
    public List<BattleCompetitor> competitorList;




    /**
     * 本组中自己的位置  -1代表不是本组
     */
    public int getSelfIndex() {
        // Returns -1 without scanning when the group isn't flagged as the user's, even if an entry
        // has isSelf set.
        if (!isSelfGroup) return -1;
        if (DataUtils.isListEmpty(competitorList)) return -1;
        int idx = -1;
        // First match wins, so flags [false, true, true] give 1; no match leaves -1.
        for (int i = 0; i < competitorList.size(); i++) {
            BattleCompetitor battleCompetitor = competitorList.get(i);
            if (battleCompetitor.isSelf) {
                idx = i;
                break;
            }
        }
        return idx;
    }




}
