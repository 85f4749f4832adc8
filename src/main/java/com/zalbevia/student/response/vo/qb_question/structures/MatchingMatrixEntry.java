/*
 * Holds a row index and a column index behind plain accessors, with equals and hashCode over both
 * so that entries compare by value.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

/**
 * One link of a matching grid: the row item at rowIndex is matched to the column item at
 * columnIndex. Entries are equal when both indexes are, so a Set holds each link once.
 */
public class MatchingMatrixEntry extends BaseStructure {

    private int rowIndex;
    private int columnIndex;

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * The setters change the fields that equals and hashCode read, so an entry must not be changed
     * while it sits in a HashSet or serves as a map key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchingMatrixEntry)) return false;
        MatchingMatrixEntry that = (MatchingMatrixEntry) o;
        return rowIndex == that.rowIndex && columnIndex == that.columnIndex;
    }

    @Override
    public int hashCode() {
        // Row 1, column 2 hashes to 33, and so does row 0, column 33; that only costs a collision,
        // since equals still tells them apart.
        return 31 * rowIndex + columnIndex;
    }
}
