/*
 * Keeps one side's state in a word race: its answer actions, its running total, the total before
 * the last judged round, and a combo count capped at six. judgeAction scores one question from
 * this side's action and the opponent's. A wrong or missing answer resets the combo. A right
 * answer raises the combo, adds 10 points (12 when the opponent was also right but slower) and
 * adds a bonus from the combo table. checkRight handles type 5 and type 8 questions and treats
 * every other type as wrong.
 */
package com.zalbevia.student.pk.wordking;

import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.WordKingAction;
import com.zalbevia.student.response.vo.arena.BattleCompetitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordKingRole {
    public static final int ROLE_TYPE_USER = 1;
    public static final int ROLE_TYPE_ROBOT = 2;
    public static final int MAX_COMBO = 6;
    //记录对应的下标位置
    private int groupIndex;
    /**
     * Defaults to ROLE_TYPE_ROBOT.
     */
    private int roleType = 2;
    private BattleCompetitor battleCompetitor;
    private int totalPoint;
    //上一轮的积分
    private int lastRoundPoint = 0;
    private int curCombo;
    private List<WordKingAction> wordKingActionList = new ArrayList<>();

    public WordKingRole() {
        this(new ArrayList<WordKingAction>());
    }

    public WordKingRole(List<WordKingAction> wordKingActionList) {
        this.wordKingActionList = wordKingActionList;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getLastRoundPoint() {
        return lastRoundPoint;
    }

    public BattleCompetitor getBattleCompetitor() {
        return battleCompetitor;
    }

    public void setBattleCompetitor(BattleCompetitor battleCompetitor) {
        this.battleCompetitor = battleCompetitor;
    }

    public void addTotalPoint(int addPoint) {
        this.totalPoint += addPoint;
    }

    public void increaseCombo() {
        // While the combo changes only through increaseCombo and clearCombo, it stays a key of
        // comboPointMap (0 to 6) for the lookup in judgeAction.
        this.curCombo = Math.min(this.curCombo + 1, MAX_COMBO);
    }

    public void clearCombo() {
        this.curCombo = 0;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getCurCombo() {
        return curCombo;
    }

    public void setCurCombo(int curCombo) {
        this.curCombo = curCombo;
    }

    public List<WordKingAction> getWordKingActionList() {
        return wordKingActionList;
    }

    public void setWordKingActionList(List<WordKingAction> wordKingActionList) {
        this.wordKingActionList = wordKingActionList;
    }

    public void addAction(WordKingAction wordKingAction) {
        this.wordKingActionList.add(wordKingAction);
    }

    /**
     * Only the first type-1 action for the question counts as the answer; other action types are
     * skipped.
     */
    public WordKingAction getSelectAction(int questionId) {
        if (wordKingActionList != null && wordKingActionList.size() > 0) {
            for (WordKingAction wordKingAction : wordKingActionList) {
                if (wordKingAction.type == 1 && wordKingAction.questionId == questionId) {
                    return wordKingAction;
                }
            }
        }

        return null;
    }

    public boolean hasAnswered(int questionId) {
        return getSelectAction(questionId) != null;
    }

    /**
     * Judges only this role; the opponent's points and combo are untouched.
     */
    public void compareOpponent(Question question, WordKingRole opponentWordKingRole) {
        WordKingAction meAction = getSelectAction(question.id);
        WordKingAction opponentAction = opponentWordKingRole.getSelectAction(question.id);

        this.judgeAction(question, meAction, opponentAction);
    }

    public void judgeAction(Question question, WordKingAction meAction, WordKingAction opponentAction) {
        // Saved before any points are added, so totalPoint minus lastRoundPoint is what this round
        // earned; a wrong answer leaves the two equal.
        lastRoundPoint = totalPoint;

        //我是否选择对了
        if (checkRight(question, meAction)) {
            this.increaseCombo();
            //对方是否选择对
            if (checkRight(question, opponentAction)) {
                // 如果双方都正确，用时短的加 12分 （10基础分+2速度奖励分）
                if (meAction.actionTime < opponentAction.actionTime) {
                    this.addTotalPoint(12);
                } else {
                    this.addTotalPoint(10);
                }
            } else {
                this.addTotalPoint(10);
            }

            //组合分数
            this.addTotalPoint(comboPointMap.get(this.getCurCombo()));
        } else {
            this.clearCombo();
        }


    }

    public boolean checkRight(Question question, WordKingAction wordKingAction) {

        //没有操作，肯定错
        if (wordKingAction == null) {
            return false;
        }

        // Only the first selected id is checked. It is matched by equals against the selection
        // ids, and the matching selection's isAnswer is the result; no match counts as wrong.
        if (question.type == 5) {
            if (wordKingAction.selectionIds == null || wordKingAction.selectionIds.size() == 0) {
                return false;
            }
            String selectedIds = wordKingAction.selectionIds.get(0);
            for (QuestionSelection questionSelection : question.questionSelections.selections) {
                if (questionSelection.id.equals(selectedIds)) {
                    return questionSelection.isAnswer;
                }
            }

            return false;
        } else if (question.type == 8) {
            // Compared by equals against the question's value, so a null selection on the action
            // counts as wrong.
            return question.trueOrFalseData.correctSelection.equals(wordKingAction.trueOrFalseSelection);
        }

        return false;

    }

    /**
     * Bonus points by combo count, keyed 0 to 6. judgeAction reads this table, not the one in
     * WordKingManager.
     */
    private final static Map<Integer, Integer> comboPointMap = new HashMap<>();

    static {
        comboPointMap.put(0, 0);
        comboPointMap.put(1, 0);
        comboPointMap.put(2, 2);
        comboPointMap.put(3, 4);
        comboPointMap.put(4, 6);
        comboPointMap.put(5, 8);
        comboPointMap.put(6, 10);
    }
}
