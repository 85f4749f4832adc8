/*
 * Records one arena battle: its status, opponent, game mode, race data, result detail, groups,
 * level, credit and timestamps.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.response.vo.arena.BattleGroup;
import com.zalbevia.student.response.vo.arena.GroupVocabularyAnswerRaceData;

import java.util.List;

public class Battle {
    /**
     * Each of the three mode constants has its own matching data field below.
     */
    public static final byte VOCABULARY_ANSWER_RACE = 1;
    public static final byte CARD_PAIRING_RACE = 2;
    public static final byte GROUP_VOCABULARY_ANSWER_RACE = 3;

    public long id;

    public byte status;

    public ArenaStudent opponent;

    /**
     * battleResult and credit are boxed, so they can be null, unlike the primitive fields.
     */
    public Byte battleResult;

    public byte gameMode;

    public VocabularyAnswerRaceData vocabularyAnswerRaceData;

    public CardPairingRaceData cardPairingRaceData;

    public BattleResultDetail battleResultDetail;

    public GroupVocabularyAnswerRaceData groupVocabularyAnswerRaceData;

    public List<BattleGroup> battleGroupList;

    public int level;

    public Integer credit;

    public long createTime;

    public long startTime;

    public long endTime;
}
