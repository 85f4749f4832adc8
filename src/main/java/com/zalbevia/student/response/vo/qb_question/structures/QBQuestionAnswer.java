/*
 * Holds a student's answer as a selection answer, a fill-in InputStringAnswer, or both, and any
 * part that is not used stays null. QuestionAnswerScoreRequest and QBStudentAnswer each carry one
 * of these.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class QBQuestionAnswer {
    private QuestionSelectionAnswer selectionAnswer;
    private InputStringAnswer inputStringAnswer;

    public QuestionSelectionAnswer getSelectionAnswer() {
        return selectionAnswer;
    }

    public void setSelectionAnswer(QuestionSelectionAnswer selectionAnswer) {
        this.selectionAnswer = selectionAnswer;
    }

    public InputStringAnswer getInputStringAnswer() {
        return inputStringAnswer;
    }

    public void setInputStringAnswer(InputStringAnswer inputStringAnswer) {
        this.inputStringAnswer = inputStringAnswer;
    }
}
