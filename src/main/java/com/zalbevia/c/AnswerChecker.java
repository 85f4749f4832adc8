/*
 * Grades a Question on the device. judge sends selection and multi-answer questions to
 * judgeSelections and compares the stored true-or-false choice with its key. Every other type
 * gives null, and so does a missing key or answer, so callers can tell "wrong" apart from "cannot
 * tell".
 */
package com.zalbevia.c;

import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;

import java.util.List;

/**
 * Judges the answers that can be checked on the device: selections and true-or-false.
 */
public class AnswerChecker {

    /**
     * True when the answer is right, false when wrong, null when the question has no definite
     * verdict here (spoken, written or media answers, or no answer key).
     */
    public static Boolean judge(Question question) {
        if (question == null) {
            return null;
        }
        if (question.type == Question.TYPE_SELECTION || question.type == Question.TYPE_MULTI_ANSWER) {
            return judgeSelections(question);
        }
        if (question.type == Question.TYPE_TRUE_OR_FALSE) {
            // All four parts must exist, and a single missing one gives null rather than false.
            if (question.trueOrFalseData == null || question.trueOrFalseData.correctSelection == null
                    || question.answer == null || question.answer.trueOrFalseSelection == null) {
                return null;
            }
            return question.trueOrFalseData.correctSelection.equals(question.answer.trueOrFalseSelection);
        }
        return null;
    }

    /**
     * Right only when exactly the options of the key are selected.
     */
    private static Boolean judgeSelections(Question question) {
        if (question.questionSelections == null || question.questionSelections.selections == null) {
            return null;
        }
        List<QuestionSelection> selections = question.questionSelections.selections;
        boolean hasKey = false;
        boolean right = true;
        // Every option must match: key options selected and all others unselected. With keys A and
        // C, selecting A and C gives true, while selecting A alone, or A, B and C, gives false. An
        // isAnswer of null counts as not a key.
        for (QuestionSelection selection : selections) {
            boolean isKey = Boolean.TRUE.equals(selection.isAnswer);
            hasKey |= isKey;
            if (isKey != selection.isSelected) {
                right = false;
            }
        }
        // A list with no key option at all, an empty list included, gives null.
        return hasKey ? right : null;
    }
}
