package com.zalbevia.teacher.response.vo;

/**
 * This class provides an abstraction of shared content as all the question contents across a whole step are different.
 * But they could be grouped into topics, which mean each topic contains a shared content.
 */
public class QuestionSharedContent {

    public int id;
    /**
     * The value decides whether foreignText or arrangeData carries the content.
     */
    public byte type;
    public int topicId;
    public String foreignText; // 文本类型共享文。如 文本理解、类型为3的文本阅读
    /**
     * Used instead of foreignText for content that has to be arranged.
     */
    public ArrangeData arrangeData;
    public long createTime;
    public byte status;
}
