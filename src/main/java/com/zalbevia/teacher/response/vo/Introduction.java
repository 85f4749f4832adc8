/*
 * Introduction content held as a list of media items.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.response.vo.qb_question.structures.MediaItem;

import java.util.List;

public class Introduction {
    public List<MediaItem> mediaItemList;
}
