/*
 * One list of option ids, stored and returned by reference, to be matched against
 * QuestionSelectionItem ids.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

/**
 * The option ids the student selected.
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
