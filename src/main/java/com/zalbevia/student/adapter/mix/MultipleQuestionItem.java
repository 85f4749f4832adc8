/*
 * Describes one row of MultipleQuestionAdapter as a view-type constant plus question and selection
 * indexes, where -1 means none. viewType and entity are not declared here; the adapter sets them
 * on this class as members of BaseMultipleItem.
 */
package com.zalbevia.student.adapter.mix;

import com.zalbevia.student.response.vo.BaseMultipleItem;

public class MultipleQuestionItem<T> extends BaseMultipleItem {

    public static final int VIEW_TYPE_HEADER = 0 ;  // 作业header
    public static final int VIEW_TYPE_FOOTER = 1 ;  // 作业footer

    public static final int VIEW_TYPE_QUESTION_HEADER = 2;  // 题头：包括题干title，正确答案，用户答案，评价信息等
    public static final int VIEW_TYPE_QUESTION_FOOTER = 3;  // 题尾：包括批注等

    public static final int VIEW_TYPE_QUESTION_WORD_SELECTION = 4;  // 文字选择项对应的ViewType
    /**
     * QuestionSpanSizeLookUp gives this type half of the grid's span count.
     */
    public static final int VIEW_TYPE_QUESTION_IMG_SELECTION = 5;   // 图片选择项的ViewType

    public static final int VIEW_TYPE_QUESTION_TRUE_OR_FALSE = 6;   // 对错题视图
    public static final int VIEW_TYPE_QUESTION_FILL_BLANK = 7;      // 填空题
    public static final int VIEW_TYPE_QUESTION_AUDIO = 8;           // 图片或录音录制视图
    public static final int VIEW_TYPE_QUESTION_SELECTION = 9;            // 选项列表

    /**
     * Question rows hold their 0-based position in topic.questions. Topic header and footer rows
     * are built without generateQuestionItem, so they keep -1.
     */
    public int questionIndex = -1;
    public int selectionIndex = -1 ;
}
