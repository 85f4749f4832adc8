/*
 * Holds content shared by questions of a topic, with its arrangement data.
 */
package com.zalbevia.student.response.vo;

public class QuestionSharedContent {

    public int id;
    public int topicId;
    public long createTime;
    public String foreignText;
    public ArrangeData arrangeData;
    public byte type;
    public byte status;
}
