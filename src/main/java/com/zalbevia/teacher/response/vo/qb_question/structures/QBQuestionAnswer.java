/*
 * Groups the answer forms a question can receive: a selection answer and a text-input answer, each
 * null unless set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

/**
 * Does not extend BaseStructure. Both QuestionAnswerScoreRequest and QBStudentAnswer use it as
 * their answer payload.
 */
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
