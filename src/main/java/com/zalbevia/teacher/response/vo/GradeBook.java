/*
 * Links a grade to a book by id, holds order, status and organization, and may carry both objects.
 */
package com.zalbevia.teacher.response.vo;

public class GradeBook {
    public int id;
    public int gradeId;
    public int bookId;
    public int idx;
    public byte status;
    public int organizationId;
    public long createTime;
    public Book book;
    public Grade grade;

}
