/*
 * Groups what a question shows: its stem, a QBQuestionSelection of options and a
 * SelectTextCandidates value.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

/**
 * Does not extend BaseStructure. Each part is set on its own, so a question with only a stem
 * leaves the other two null.
 */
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
