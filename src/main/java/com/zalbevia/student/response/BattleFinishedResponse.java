/*
 * Pairs one finished Battle with a LevelUpNotice; as object fields, either reads null if never
 * assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.LevelUpNotice;

public class BattleFinishedResponse extends BaseResponse {

    public Battle battle;

    public LevelUpNotice levelUpNotice;

}
