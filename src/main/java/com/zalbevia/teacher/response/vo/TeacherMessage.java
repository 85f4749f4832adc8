/*
 * Links one message to a teacher with a read flag and a creation time.
 */
package com.zalbevia.teacher.response.vo;

public class TeacherMessage {

    public long id;
    public long teacherId;
    public long messageId;
    public boolean isRead;
    public long createTime;

    public Message message;
}
