/*
 * Plain data holder for one locally kept answer: the record id, the question it belongs to and the
 * selection string. It can be filled through the setters or through the full constructor, whose
 * order matches the stored columns.
 */
package com.zalbevia.student.db;

/**
 * Locally kept selection of one question; selectIdList holds the selected ids as one string.
 */
public class SelectAnswer {

    private long id;
    /**
     * Boxed Integer, so a record without a question holds null, while the primitive id defaults to
     * 0 until it is set.
     */
    private Integer questionId;
    private String selectIdList;

    public SelectAnswer() {
    }

    public SelectAnswer(long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table column order that the DAO's readEntity fills by position.
     */
    public SelectAnswer(long id, Integer questionId, String selectIdList) {
        this.id = id;
        this.questionId = questionId;
        this.selectIdList = selectIdList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public String getSelectIdList() {
        return selectIdList;
    }

    public void setSelectIdList(String selectIdList) {
        this.selectIdList = selectIdList;
    }
}
