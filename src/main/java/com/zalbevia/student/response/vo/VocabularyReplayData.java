/*
 * Holds one player's recorded actions and finds the answer given to a particular question.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.student.utils.DataUtils;

import java.util.List;

public class VocabularyReplayData {
    public List<WordKingAction> actions;

    /**
     * Returns the first select-answer action whose questionId matches, or null when
     * DataUtils.isListEmpty reports no actions or nothing matches. Item-use actions with the same
     * id are skipped, and the int argument widens to long for the comparison.
     */
    public WordKingAction findAnswerActionById(int questionId) {
        if (DataUtils.isListEmpty(actions)) return null;
        for (WordKingAction action : actions) {
            if (action.type == WordKingAction.TYPE_SELECT_ANSWER && action.questionId == questionId) {
                return action;
            }
        }
        return null;
    }

}
