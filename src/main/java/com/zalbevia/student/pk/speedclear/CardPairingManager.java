/*
 * Runs the card-pairing speed race. Card clicks become selections, matches and mismatches, with
 * combo and time-bonus scoring. The local player's clicks and hint uses are recorded as timed
 * replay actions, and recorded actions can be replayed one at a time against a game state.
 * setBattle must be called first, because it supplies both players' game data and builds the
 * card-to-pair lookup that recording relies on. Live clicks and replayed clicks both go through
 * setCurrentChooseIndex, which changes the shared CardPairingGameData and reports each outcome to
 * an OnSpeedClearResultListener.
 */
package com.zalbevia.student.pk.speedclear;

import com.zalbevia.student.pk.StackedItemsManager;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.Card;
import com.zalbevia.student.response.vo.CardPairingGameData;
import com.zalbevia.student.response.vo.CardPairingReplayAction;
import com.zalbevia.student.response.vo.CardPairingReplayData;
import com.zalbevia.student.response.vo.CardPairingUseItemData;
import com.zalbevia.student.response.vo.arena.ArenaStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class CardPairingManager {

    /**
     * Bonus points by current combo length, added on top of the 8 base points for each matched
     * pair; a combo of 1 earns nothing extra and each further step adds 2. Keys stop at 8 because
     * the combo is capped there before lookup, so a third match in a row scores 8 + 4 = 12.
     */
    private static final Map<Integer, Integer> comboPointMap = new HashMap<>();

    static {
        comboPointMap.put(0, 0);
        comboPointMap.put(1, 0);
        comboPointMap.put(2, 2);
        comboPointMap.put(3, 4);
        comboPointMap.put(4, 6);
        comboPointMap.put(5, 8);
        comboPointMap.put(6, 10);
        comboPointMap.put(7, 12);
        comboPointMap.put(8, 14);
    }

    private CardPairingManager() {
    }

    /**
     * Receives the outcome of each click or hint: a selection, a cancel, a match with scores and
     * whether all pairs are cleared, a mismatch, and hint highlights (and their removal) for
     * either both cards or just the partner of an already selected card.
     */
    public interface OnSpeedClearResultListener {
        void onCardChoose(int position);

        void onCardMatchSuccess(int clickIndex, int chooseIndex, int maxCombo, int currentCombo, int score, boolean result);

        void onCardMatchError(int clickIndex, int chooseIndex);

        void onCardPrompt(int chooseIndex1, int chooseIndex2);

        void onCardPrompt(int chooseIndex);

        void onCancelChoose(int currentChooseIndex);

        void onCardPromptCancel(int chooseIndex1, int chooseIndex2);

        void onCardPromptCancel(int chooseIndex);
    }


    /**
     * Created lazily by getInstance and reset to null by freeBattle.
     */
    private static CardPairingManager manager = null;

    private CardPairingGameData selfGameData;
    private CardPairingGameData opponentGameData;
    private Battle battle;

    public static CardPairingManager getInstance() {
        if (manager == null) {
            synchronized (CardPairingManager.class) {
                if (manager == null) {
                    manager = new CardPairingManager();
                }
            }
        }

        return manager;
    }

    /**
     * Maps card id to pair id for the local player's cards; it is rebuilt in setBattle, and
     * hasClearCard reads it to tell which recorded clicks formed a pair.
     */
    private HashMap<String, String> cardIdHashMap;

    /**
     * Appends an action only when mGameData is the very same object as selfGameData; any other
     * game data is ignored. The replay is created on first use. Type 1 is a card click and stores
     * the card id, type 2 is a hint use, and any other type is stored with only its time and type.
     */
    public synchronized void recordGameData(CardPairingGameData mGameData, int itemPosition, long currentRecordMilesSecond, byte type) {
        if (battle == null) return;
        if (mGameData == selfGameData) {
            // 录入自己数据
            CardPairingReplayData selfGameReplayData = battle.cardPairingRaceData.selfReplayData;
            if (selfGameReplayData == null) {
                selfGameReplayData = new CardPairingReplayData();
                selfGameReplayData.actions = new ArrayList<>();
                battle.cardPairingRaceData.selfReplayData = selfGameReplayData;
            }
            CardPairingReplayAction action = new CardPairingReplayAction();
            action.actionTime = currentRecordMilesSecond;
            action.type = type;
            if (type == 1) {
                Card card = mGameData.cards.get(itemPosition);
                String cardId = card.id;
                // A click on a card whose pair was already matched in the recorded actions is
                // dropped.
                if (hasClearCard(selfGameReplayData, card.pairId)) {
                    return;
                }
                action.cardId = cardId;
            } else if (type == 2) {
                // Hint uses stop being recorded once their count reaches the player's hint item
                // stock.
                if (hasNoMorePromptCard(selfGameReplayData)) return;
            }
            selfGameReplayData.actions.add(action);
        }

    }

    /**
     * Counts recorded hint actions and returns true only when the count equals the stacked item
     * count for the hint card; for example, 2 recorded with 2 owned gives true.
     */
    private boolean hasNoMorePromptCard(CardPairingReplayData selfGameReplayData) {

        List<CardPairingReplayAction> actions = selfGameReplayData.actions;
        int count = 0;
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).type == 2) {
                count++;
            }
        }

        if (count == StackedItemsManager.getInstance().getItemCount("game_hint_card")) {
            return true;
        }
        return false;
    }

    /**
     * Walks the recorded clicks two at a time, the same way setCurrentChooseIndex resolves them:
     * the first click of a round picks a pair id and the second ends the round. Returns true as
     * soon as a round's two clicks are different cards that both share cardPairId. A mismatch, or
     * a repeat click on the same card, resets the round.
     */
    private boolean hasClearCard(CardPairingReplayData selfGameReplayData, String cardPairId) {

        List<CardPairingReplayAction> actions = selfGameReplayData.actions;
        String choosePairId = null;
        String chooseCardId = null;
        int count = actions.size();
        for (int i = 0; i < count; i++) {
            CardPairingReplayAction action = actions.get(i);
            if (action.type == 1) {
                if (choosePairId == null) {
                    choosePairId = cardIdHashMap.get(action.cardId);
                    chooseCardId = action.cardId;
                } else {
                    String cardId = action.cardId;
                    String cardPairId1 = cardIdHashMap.get(cardId);

                    if (StringUtils.equals(choosePairId, cardPairId1) && StringUtils.equals(choosePairId, cardPairId) &&
                            !StringUtils.equals(chooseCardId, cardId)) {
                        return true;
                    } else {
                        choosePairId = null;
                        chooseCardId = null;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A currentChooseIndex of -1 means no card is selected, so the first click selects and the
     * second click resolves. Clicking the selected card again reports a cancel and clears the
     * selection.
     */
    public synchronized void setCurrentChooseIndex(CardPairingGameData mGameData, int currentClickIndex, long currentRecordMilesSecond, OnSpeedClearResultListener onSpeedClearResultListener) {
        if (onSpeedClearResultListener == null || mGameData == null) return;

        if (mGameData.currentChooseIndex == -1) {
            mGameData.currentChooseIndex = currentClickIndex;

            mGameData.currentChooseId = mGameData.cards.get(currentClickIndex).id;

            onSpeedClearResultListener.onCardChoose(mGameData.currentChooseIndex);
        } else {
            // When the same card is clicked again, the listener is told before the selection is
            // cleared, so it still receives the selected index.
            if (mGameData.currentChooseIndex == currentClickIndex) {
                onSpeedClearResultListener.onCancelChoose(mGameData.currentChooseIndex);
                mGameData.currentChooseIndex = -1;
                mGameData.currentChooseId = null;
            } else {
                // Cards match by pairId, so two different cards with equal pair ids clear each
                // other.
                if (StringUtils.equals(mGameData.cards.get(mGameData.currentChooseIndex).pairId, mGameData.cards.get(currentClickIndex).pairId)) {
                    // 配对成功
                    mGameData.cards.get(mGameData.currentChooseIndex).hasClear = true;
                    mGameData.cards.get(currentClickIndex).hasClear = true;
                    mGameData.clearCount++;
                    mGameData.currentCombo++;

                    // The combo is capped at 8 so the comboPointMap lookup below always finds a
                    // key.
                    if (mGameData.currentCombo > 8) {
                        mGameData.currentCombo = 8;
                    }

                    //每消去一对卡牌基础分8分
                    mGameData.totalPoint += 8;

                    int comboPoint = comboPointMap.get(mGameData.currentCombo);

                    mGameData.totalPoint += comboPoint;

                    // Eight cleared pairs ends the game, and the remaining whole seconds become
                    // bonus points; a 60-second limit finished at 42,500 ms adds (60000 - 42500) /
                    // 1000 = 17.
                    if (mGameData.clearCount == 8) {
                        // 全部消去 累加剩余分数分
                        int energyCount = (int) (((mGameData.timeLimitInSecond * 1000) - currentRecordMilesSecond) / 1000L);
                        mGameData.totalPoint += energyCount;
                    }

                    // The third argument is the combo cap, passed as a fixed 8.
                    onSpeedClearResultListener.onCardMatchSuccess(currentClickIndex, mGameData.currentChooseIndex, 8, mGameData.currentCombo, mGameData.totalPoint, mGameData.clearCount == 8 ? true : false);


                } else {
                    // 配对失败
                    mGameData.currentCombo = 0;
                    onSpeedClearResultListener.onCardMatchError(currentClickIndex, mGameData.currentChooseIndex);
                }
                // Both a match and a mismatch clear the selection, so the next click starts a new
                // round.
                mGameData.currentChooseIndex = -1;
                mGameData.currentChooseId = null;
            }
        }

    }


    /**
     * Applies at most one replay action per call. The action at refreshCursor runs only once its
     * time is earlier than currentRecordMilesSecond, and the cursor moves only after an action is
     * handled, so repeated calls as time advances play the actions in order. Nothing happens when
     * the replay is null or already exhausted.
     */
    public synchronized void processGameData(long currentRecordMilesSecond, CardPairingGameData mGameData, CardPairingReplayData mReplayData, OnSpeedClearResultListener onSpeedClearResultListener) {

        if (mReplayData == null) return;

        int cursor = mGameData.refreshCursor;

        List<CardPairingReplayAction> actions = mReplayData.actions;

        if (actions.size() <= cursor) {
            return;
        }

        CardPairingReplayAction action = actions.get(cursor);
        if (action.actionTime >= currentRecordMilesSecond) {
            return;
        }

        if (action.type == 1) {
            // A click right after a hint first removes that hint's highlight, mirroring how the
            // hint was shown: only the partner card when a card is selected, otherwise both cards.
            if (cursor > 0) {
                CardPairingReplayAction replayAction = actions.get(cursor - 1);
                if (replayAction.type == 2) {
                    CardPairingUseItemData useItemData = replayAction.useItemData;
                    int chooseIndex1 = getChooseIndex(mGameData, useItemData.hintCardIds.get(0));
                    int chooseIndex2 = getChooseIndex(mGameData, useItemData.hintCardIds.get(1));
                    if (mGameData.currentChooseIndex != -1) {
                        onSpeedClearResultListener.onCardPromptCancel(chooseIndex2);
                    } else {
                        onSpeedClearResultListener.onCardPromptCancel(chooseIndex1, chooseIndex2);
                    }
                }
            }

            int chooseIndex = getChooseIndex(mGameData, action.cardId);

            // The recorded action time, not the current time, is passed, so the end-of-game time
            // bonus reflects when the click happened.
            setCurrentChooseIndex(mGameData, chooseIndex, action.actionTime, onSpeedClearResultListener);
        } else if (action.type == 2) {
            // 使用道具
            CardPairingUseItemData useItemData;

            // A hint that already carries its cards is reused as it is. Otherwise cards are chosen
            // here and stored on the action, so later passes show the same cards.
            if(action.useItemData != null){
                useItemData = action.useItemData;
            } else{
                // Two hints in a row while a card is selected repeat the previous hint's cards.
                if (cursor > 0 && actions.get(cursor - 1).type == 2 && mGameData.currentChooseIndex != -1) {
                    useItemData = actions.get(cursor - 1).useItemData;
                } else {

                    useItemData = new CardPairingUseItemData();
                    useItemData.hintCardIds = new ArrayList<>();

                    // With nothing selected, a random uncleared card and its partner are hinted;
                    // with a card selected, that card and its partner are hinted.
                    if (mGameData.currentChooseIndex == -1) {
                        // 随机挑选一对牌
                        List<Card> clearCards = new ArrayList<>();
                        List<Card> cards = mGameData.cards;
                        for (int i = 0; i < cards.size(); i++) {
                            Card card = cards.get(i);
                            if (!card.hasClear) {
                                clearCards.add(card);
                            }
                        }

                        Card random = clearCards.get(new Random().nextInt(clearCards.size()));
                        String anotherCardId = getAnotherCardId(mGameData, random.pairId, random.id);
                        useItemData.hintCardIds.add(random.id);
                        useItemData.hintCardIds.add(anotherCardId);
                    } else {
                        // 此时用当前选中的牌与其匹配的另一张牌配对
                        String cardId = mGameData.currentChooseId;
                        String anotherCardId = getAnotherCardId(mGameData, mGameData.cards.get(mGameData.currentChooseIndex).pairId, cardId);
                        useItemData.hintCardIds.add(cardId);
                        useItemData.hintCardIds.add(anotherCardId);
                    }
                }
                useItemData.identity = "game_hint_card";
                action.useItemData =useItemData;
            }

            int chooseIndex1 = getChooseIndex(mGameData, useItemData.hintCardIds.get(0));
            int chooseIndex2 = getChooseIndex(mGameData, useItemData.hintCardIds.get(1));

            // With a card selected, only the partner is highlighted. Otherwise any highlight left
            // by the hint just before this one is removed, and then both new cards are
            // highlighted.
            if(mGameData.currentChooseIndex!= -1){
                onSpeedClearResultListener.onCardPrompt(chooseIndex2);
            } else{
                if(cursor > 0 ){
                    CardPairingReplayAction replayAction = actions.get(cursor-1);
                    if(replayAction.type == 2){
                        CardPairingUseItemData itemData = replayAction.useItemData;
                        int tempIndex1 = getChooseIndex(mGameData, itemData.hintCardIds.get(0));
                        int tempIndex2 = getChooseIndex(mGameData, itemData.hintCardIds.get(1));
                        onSpeedClearResultListener.onCardPromptCancel(tempIndex1, tempIndex2);
                    }
                }

                onSpeedClearResultListener.onCardPrompt(chooseIndex1, chooseIndex2);
            }
        }
        // Reached for every action type, including types not handled above, so such actions are
        // stepped over rather than stopping the replay.
        mGameData.refreshCursor ++;
    }

    public CardPairingGameData getSelfGameData() {
        return selfGameData;
    }

    public CardPairingGameData getOpponentGameData() {
        return opponentGameData;
    }

    public CardPairingReplayData getOpponentReplayData() {
        if (battle == null || battle.cardPairingRaceData == null) return null;
        return battle.cardPairingRaceData.opponentReplayData;
    }

    public CardPairingReplayData getSelfReplayData() {
        if (battle == null || battle.cardPairingRaceData == null) return null;
        return battle.cardPairingRaceData.selfReplayData;
    }

    public ArenaStudent getEnemyStudentInfo() {
        if (battle == null) return null;
        return battle.opponent;
    }


    /**
     * Searches the cards in order for the given id. Returns 0 both for a null gameData and when no
     * card has that id, which is the same value as the first card's position.
     */
    public int getChooseIndex(CardPairingGameData gameData, String cardId) {
        if (gameData == null) return 0;
        List<Card> cards = gameData.cards;
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            if (StringUtils.equals(cardId, card.id)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the id of the first other card with the same pair id, or an empty string when there
     * is none or gameData is null.
     */
    public String getAnotherCardId(CardPairingGameData gameData, String cardPairId, String selfCardId) {
        if (gameData == null) return "";
        List<Card> cards = gameData.cards;

        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            if (StringUtils.equals(cardPairId, card.pairId)) {
                if (!StringUtils.equals(selfCardId, card.id)) {
                    return card.id;
                }
            }
        }

        return "";
    }

    public Battle getBattle() {
        return battle;
    }

    /**
     * Requires battle.cardPairingRaceData and its selfGameData to be non-null. Only the local
     * player's cards go into cardIdHashMap, since only their clicks are recorded.
     */
    public void setBattle(Battle battle) {
        this.selfGameData = battle.cardPairingRaceData.selfGameData;
        this.opponentGameData = battle.cardPairingRaceData.opponentGameData;
        this.battle = battle;

        cardIdHashMap = new HashMap<>();
        for (int i = 0; i < selfGameData.cards.size(); i++) {
            Card card = selfGameData.cards.get(i);
            cardIdHashMap.put(card.id, card.pairId);
        }
    }

    /**
     * Code still holding this instance keeps its game data, while getInstance will build a new
     * manager that needs setBattle again.
     */
    public void freeBattle() {
        this.battle = null;
        manager = null;
    }
}
