/*
 * Holds per-replay vocabulary data keyed by replay id alongside shared game data, and finds one
 * answer action by replay id, then question id.
 */
package com.zalbevia.student.response.vo.arena;

import com.zalbevia.student.response.vo.GameData;
import com.zalbevia.student.response.vo.VocabularyReplayData;
import com.zalbevia.student.response.vo.WordKingAction;

import java.util.Map;

public class GroupVocabularyAnswerRaceData {

    public Map<Long, VocabularyReplayData> replayDataMap;

    public GameData gameData;


    public VocabularyReplayData getVocabularyReplayDataById(long targetReplayId) {
        // A missing map or a missing key both yield null, which getWordKingAction passes on.
        if (replayDataMap == null) return null;
        return replayDataMap.get(targetReplayId);
    }

    public WordKingAction getWordKingAction(long targetReplayId, int qId) {
        VocabularyReplayData replayData = getVocabularyReplayDataById(targetReplayId);
        // Returns null rather than calling findAnswerActionById on a missing replay.
        if (replayData == null) return null;
        return replayData.findAnswerActionById(qId);
    }
}
