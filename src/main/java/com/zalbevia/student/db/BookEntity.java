/*
 * Row object for the BOOK_ENTITY table read and written by BookEntityDao: a Long id, null until an
 * insert assigns one, and a nullable last-used Date.
 */
package com.zalbevia.student.db;

import java.util.Date;

public class BookEntity {

    private Long id;
    private Date lastUsedTime;

    public BookEntity() {
    }

    public BookEntity(Long id) {
        this.id = id;
    }

    public BookEntity(Long id, Date lastUsedTime) {
        this.id = id;
        this.lastUsedTime = lastUsedTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(Date lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

}
