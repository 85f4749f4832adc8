/*
 * Plain data holder for one homework's local state: the record id, a status code and a time stamp,
 * filled through the setters or through the full constructor in column order.
 */
package com.zalbevia.student.db;

/**
 * Local status record of a student homework, stored by StudentHomeworkEntityDao.
 */
public class StudentHomeworkEntity {

    private long id;
    /**
     * Boxed, so a record with no status holds null rather than 0.
     */
    private Integer status;
    /**
     * A mutable Date that the getter and setter hand over as the same object, so a caller who
     * changes it also changes the record.
     */
    private java.util.Date ctime;

    public StudentHomeworkEntity() {
    }

    public StudentHomeworkEntity(long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table column order that the DAO's readEntity fills by position.
     */
    public StudentHomeworkEntity(long id, Integer status, java.util.Date ctime) {
        this.id = id;
        this.status = status;
        this.ctime = ctime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public java.util.Date getCtime() {
        return ctime;
    }

    public void setCtime(java.util.Date ctime) {
        this.ctime = ctime;
    }
}
