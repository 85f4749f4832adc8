package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

public class QBQuestionSelection extends BaseStructure {

    /**
     * Candidate items, in list order; null until set.
     */
    private List<QuestionSelectionItem> items;

    public List<QuestionSelectionItem> getItems() {
        return items;
    }

    public void setItems(List<QuestionSelectionItem> items) {
        this.items = items;
    }
}
