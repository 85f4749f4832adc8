/*
 * Pairs a student with a received message, its creation time and whether it has been read.
 */
package com.zalbevia.student.response.vo;

public class StudentMessage {

    public long id;

    public long messageId;

    public long studentId;

    public Message message;

    public long createTime;

    public boolean isRead;

}
