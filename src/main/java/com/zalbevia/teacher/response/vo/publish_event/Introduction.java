/*
 * Structured introduction: HTML source text plus an ordered list of media items.
 */
package com.zalbevia.teacher.response.vo.publish_event;

import com.zalbevia.teacher.response.vo.qb_question.structures.MediaItem;

import java.util.List;

public class Introduction {
    public String sourceHtml;
    public List<MediaItem> mediaItemList;
}
