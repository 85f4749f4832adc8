/*
 * A book id with lists of topic, lesson and question ids.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class LastPublishBook {
    public Integer bookId;
    public List<Integer> topicIds;
    public List<Integer> lessonIds;
    public List<Integer> questionIds;
}
