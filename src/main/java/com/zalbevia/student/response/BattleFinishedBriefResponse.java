/*
 * Summarizes finished battles as counts of total, won and drawn battles, plus a canShare flag for
 * the current period.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class BattleFinishedBriefResponse extends BaseResponse {

    public int finishedBattleCount;      // 一共完成的战斗次数
    public int wonBattleCount;           // 一共打赢的次数
    public int drawBattleCount;          // 一共打平的次数
    public boolean canShare;             // 此字段表示本期PK是否可以分享


}
