/*
 * Holds the correct item ids in the same id-list form as QuestionSelectionAnswer.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

/**
 * The ids of the correct selection items.
 */
public class QuestionSelectionSolution extends BaseStructure {

    private List<String> ids;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
