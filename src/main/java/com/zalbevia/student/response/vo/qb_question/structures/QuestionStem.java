/*
 * Wraps one list of MediaItem, stored and returned by reference; its order is the order in which
 * the items are shown.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

/**
 * The stem of a question, shown as its media items in list order.
 */
public class QuestionStem extends BaseStructure {

    private List<MediaItem> items;

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }
}
