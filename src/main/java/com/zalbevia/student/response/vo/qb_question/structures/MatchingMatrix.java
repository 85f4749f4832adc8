/*
 * Describes a matching grid as two lists of QuestionSelectionItem, one for the rows and one for
 * the columns. For example, a grid with 3 rows and 4 columns offers 12 possible row and column
 * pairings.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

public class MatchingMatrix extends BaseStructure {

    private List<QuestionSelectionItem> columnItems;// 矩阵的列项目内容
    private List<QuestionSelectionItem> rowItems;// 矩阵的行项目内容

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
