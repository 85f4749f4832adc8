/*
 * What a question presents: its stem, the option list for choice questions and the candidate words
 * for select-text blanks. Each part is a separate field, so any part a question type does not use
 * can stay null. A QBQuestionSelection held here lists its options in order.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class QuestionContent {
    private QuestionStem stem;
    private QBQuestionSelection selection;
    private SelectTextCandidates selectTextCandidates;

    public QuestionStem getStem() {
        return stem;
    }

    public void setStem(QuestionStem stem) {
        this.stem = stem;
    }

    public QBQuestionSelection getSelection() {
        return selection;
    }

    public void setSelection(QBQuestionSelection selection) {
        this.selection = selection;
    }


    public SelectTextCandidates getSelectTextCandidates() {
        return selectTextCandidates;
    }

    public void setSelectTextCandidates(SelectTextCandidates selectTextCandidates) {
        this.selectTextCandidates = selectTextCandidates;
    }
}
