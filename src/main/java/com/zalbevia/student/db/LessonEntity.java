/*
 * Plain holder for one lesson row: an id, the lesson, book and topic ids, a status, a checksum and
 * a time, each with a getter and a setter. The id is a primitive long, so it can never be null;
 * after the no-argument constructor it is 0. The other fields are boxed or object types and stay
 * null until they are set.
 */
package com.zalbevia.student.db;

/**
 * Local record of a lesson's download state, stored by LessonEntityDao.
 */
public class LessonEntity {

    private long id;
    private Integer lessonId;
    private Integer bookId;
    private Integer topicId;
    private Integer status;
    private String checkSum;
    /**
     * The getter returns the stored Date object itself, so a caller that changes that Date also
     * changes this entity's ctime.
     */
    private java.util.Date ctime;

    public LessonEntity() {
    }

    public LessonEntity(long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table column order that the DAO's readEntity fills by position.
     */
    public LessonEntity(long id, Integer lessonId, Integer bookId, Integer topicId, Integer status, String checkSum, java.util.Date ctime) {
        this.id = id;
        this.lessonId = lessonId;
        this.bookId = bookId;
        this.topicId = topicId;
        this.status = status;
        this.checkSum = checkSum;
        this.ctime = ctime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getLessonId() {
        return lessonId;
    }

    public void setLessonId(Integer lessonId) {
        this.lessonId = lessonId;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public Integer getTopicId() {
        return topicId;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public java.util.Date getCtime() {
        return ctime;
    }

    public void setCtime(java.util.Date ctime) {
        this.ctime = ctime;
    }
}
