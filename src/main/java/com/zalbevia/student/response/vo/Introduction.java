package com.zalbevia.student.response.vo;

import com.zalbevia.student.response.vo.qb_question.structures.MediaItem;

import java.util.List;

/**
 * Wraps a list of MediaItem entries; the list is null until assigned.
 */
public class Introduction {

    public List<MediaItem> mediaItemList;
}
