/*
 * Pairs a string id with the MediaItem that holds the option's content, behind plain getters and
 * setters that neither check nor copy.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

/**
 * One option of a selection question; answers and solutions refer to it by id.
 */
public class QuestionSelectionItem extends BaseStructure {

    private String id;
    private MediaItem mediaItem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }
}
