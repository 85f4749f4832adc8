/*
 * Holds a group name and the ordered list of its question ids behind plain accessors. The list is
 * stored and returned by reference, so changes made to it show through the group.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

/**
 * A named group of a before-lesson package, holding the ids of its questions in order.
 */
public class BeforeLessonPackageGroup extends BaseStructure {

    private String name;
    private List<Long> questionIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<Long> questionIds) {
        this.questionIds = questionIds;
    }
}
