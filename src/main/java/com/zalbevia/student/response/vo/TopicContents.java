package com.zalbevia.student.response.vo;

import java.util.ArrayList;

/**
 * Topic内容
 */
public class TopicContents {

    /**
     * May be null or empty when the topic carries no content blocks.
     */
    public ArrayList<TopicContent> contents;
}
