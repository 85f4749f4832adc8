/*
 * Describes one row of MultipleQuestionAdapter: the row's view type, the entity it shows (a
 * Question, or the Topic for page header and footer rows) and optional indexes. The view type
 * constants drive getItemViewType and span sizes, so each must stay distinct.
 */
package com.zalbevia.teacher.adapter.mix;

import com.zalbevia.teacher.response.vo.BaseMultipleItem;

public class MultipleQuestionItem<T> extends BaseMultipleItem {

    public static final int VIEW_TYPE_HEADER = 0x0;
    public static final int VIEW_TYPE_FOOTER = 0x1;
    public static final int VIEW_TYPE_QUESTION_HEADER = 0x2;
    public static final int VIEW_TYPE_QUESTION_FOOTER = 0x3;

    public static final int VIEW_TYPE_QUESTION_WORD_SELECTION = 0x4;
    public static final int VIEW_TYPE_QUESTION_IMG_SELECTION = 0x5;

    public static final int VIEW_TYPE_QUESTION_TRUE_OR_FALSE = 0x6;
    public static final int VIEW_TYPE_QUESTION_FILL_BLANK = 0x7;
    public static final int VIEW_TYPE_QUESTION_AUDIO = 0x8;

    public static final int VIEW_TYPE_QUESTION_SELECTION = 0x9;

    /**
     * -1 means no index; generateQuestionItem stores -1 for a null argument, and page header and
     * footer rows keep the default.
     */
    public int questionIndex = -1;
    public int selectionIndex = -1;

}
