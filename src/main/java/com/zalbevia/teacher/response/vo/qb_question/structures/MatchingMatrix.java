/*
 * Describes a matching grid by its row items and its column items, both lists of
 * QuestionSelectionItem.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

public class MatchingMatrix extends BaseStructure {

    /**
     * The accessors list columns before rows, but the two lists are independent and either may be
     * null.
     */
    private List<QuestionSelectionItem> rowItems;

    private List<QuestionSelectionItem> columnItems;

    public List<QuestionSelectionItem> getColumnItems() {
        return columnItems;
    }

    public void setColumnItems(List<QuestionSelectionItem> columnItems) {
        this.columnItems = columnItems;
    }

    public List<QuestionSelectionItem> getRowItems() {
        return rowItems;
    }

    public void setRowItems(List<QuestionSelectionItem> rowItems) {
        this.rowItems = rowItems;
    }
}
