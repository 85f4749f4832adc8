/*
 * Gathers the PK home state: the ArenaStudent, the current and upcoming Season, a tutorial flag, a
 * merchant id, the dialogs to show, the next RankLevel and the last season's bonus.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.AppDialog;
import com.zalbevia.student.response.vo.RankLevel;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.response.vo.SeasonEndBonus;
import com.zalbevia.student.response.vo.arena.ArenaStudent;

import java.util.List;

public class PKHomeResponse extends BaseResponse {

    public ArenaStudent student;
    public Season currentSeason;
    /**
     * Uses the same Season type as currentSeason, and the two reference fields are null
     * independently until assigned.
     */
    public Season upcomingSeason;


    /**
     * 新手引导
     */
    public boolean enterTutorial;

    /**
     * 积分商城merchantId
     */
    public int creditmallMerchantId;

    public List<AppDialog> showDialogs;

    /**
     * 距离下一段位差的积分
     */
    public RankLevel nextRankLevel;

    public SeasonEndBonus lastSeasonEndBonus;
}
