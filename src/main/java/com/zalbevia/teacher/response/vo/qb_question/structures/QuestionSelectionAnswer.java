/*
 * Holds the chosen item ids as a list, null until set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

/**
 * The ids of the selection items a student chose.
 */
public class QuestionSelectionAnswer extends BaseStructure {

    private List<String> ids;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
