/*
 * The correct answer for a question, shaped like QBQuestionAnswer: a selection solution, a fill-in
 * InputStringSolution, or both, with any unused part left null, so each part lines up with the
 * matching part of a student's answer.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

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
