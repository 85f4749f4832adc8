/*
 * Holds the expected solution for a question, with one slot for a selection solution and one for a
 * text-input solution.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

/**
 * Has the same two slots as QBQuestionAnswer: a selection slot and an input-string slot, each null
 * unless set.
 */
public class QuestionSolution {

    private QuestionSelectionSolution selectionSolution;

    private InputStringSolution inputStringSolution;

    public QuestionSelectionSolution getSelectionSolution() {
        return selectionSolution;
    }

    public void setSelectionSolution(QuestionSelectionSolution selectionSolution) {
        this.selectionSolution = selectionSolution;
    }

    public InputStringSolution getInputStringSolution() {
        return inputStringSolution;
    }

    public void setInputStringSolution(InputStringSolution inputStringSolution) {
        this.inputStringSolution = inputStringSolution;
    }

}
