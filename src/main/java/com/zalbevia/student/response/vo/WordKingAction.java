package com.zalbevia.student.response.vo;

import java.util.List;

/**
 * One action in a word race replay.
 */
public class WordKingAction {
    public static final byte TYPE_SELECT_ANSWER = 1;
    public static final byte TYPE_USE_ITEM = 2; // 使用道具 eg: 时间转化

    public long actionTime; // timestampMillis
    /**
     * Defaults to an answer selection, so a payload without a type is read as an answer.
     */
    public byte type = TYPE_SELECT_ANSWER; // default.
    public long questionId; // Question ID.

    public List<String> selectionIds;
    public Boolean trueOrFalseSelection; // True or False TYPE题目需要用到
    /**
     * Used only when type is TYPE_USE_ITEM.
     */
    public UseItemData useItemData;

    public static class UseItemData {
        public String identity; // 唯一标志
    }

}
