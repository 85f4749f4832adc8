/*
 * Replay data for a vocabulary race: game data, the student's own replay, lists of replays for
 * teammates and opponents, and a single opponent replay kept beside those lists.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class VocabularyAnswerRaceData {
    //新版的数据结构，支持多人的PK
    public GameData gameData;
    public VocabularyReplayData selfReplayData;
    public List<VocabularyReplayData> teamMatesReplayData;//自己和队友
    public List<VocabularyReplayData> opponentsReplayData;//对手们

    //兼容旧版
    public VocabularyReplayData opponentReplayData;
}
