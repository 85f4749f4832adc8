/*
 * Public-field holder; isRead starts false and createTime 0 until the fields are filled.
 */
package com.zalbevia.student.response.vo;

/**
 * A notice sent to the student by a class teacher.
 */
public class StudentNotice {

    public int id;
    public Clazz clazz;
    public String title;
    public String content;
    public boolean isRead;
    public long createTime;
}
