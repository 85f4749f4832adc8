/*
 * The options of a choice question as an ordered list of QuestionSelectionItem; QuestionContent
 * holds it in its selection field.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

public class QBQuestionSelection extends BaseStructure {
    private List<QuestionSelectionItem> items;

    public List<QuestionSelectionItem> getItems() {
        return items;
    }

    public void setItems(List<QuestionSelectionItem> items) {
        this.items = items;
    }
}
