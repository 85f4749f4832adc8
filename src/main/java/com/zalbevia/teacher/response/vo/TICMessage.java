/*
 * Carries the payload of a live-class message: answer indexes, a status flag, video resolution and
 * visibility levels, and a free-form data map read with the KEY constants. currentStatus stores a
 * boolean as the byte 1 or 2 through the two helper methods.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;
import java.util.Map;

public class TICMessage {
    public static final byte STATUS_FALSE = 1;
    public static final byte STATUS_TRUE = 2;

    public static final String KEY_QUESTION_ID = "question_id";
    public static final String KEY_QUESTION_ID_V2 = "questionId";
    public static final String KEY_ID = "id";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_SOLUTIONS = "solutions";
    public static final String KEY_TYPE = "type";

    public List<Integer> answerResponseIndexList;
    public byte currentStatus;
    public List<Integer> rightAnswerIndexList;
    public String answererId;
    public int selectionSize;

    public byte teacherVideoResolutionLevel;
    public byte studentVideoResolutionLevel;
    public byte videoVisibleLevel;

    public Map<String, Object> data;

    public void setCurrentStatusByEnable(boolean enable) {
        currentStatus = enable ? STATUS_TRUE : STATUS_FALSE;
    }

    /**
     * Only STATUS_TRUE reads as enabled, so a message whose status was never set (0) counts as
     * disabled.
     */
    public boolean getEnableByCurrentStatus() {
        return currentStatus == STATUS_TRUE;
    }
}
