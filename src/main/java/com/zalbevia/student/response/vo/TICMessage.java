/*
 * Payload carried inside a TICMsgEntity: a free-form data map read with the KEY_ constants, a
 * stage stream status, and video resolution and visibility levels. currentStatus and isEnable
 * describe the same state, and the two helper methods translate between the boolean form and the
 * byte code.
 */
package com.zalbevia.student.response.vo;

import java.util.Map;

public class TICMessage {
    public final static String KEY_COMMUNICATION_ROOM = "communicationRoom";
    public final static String KEY_COMMUNICATION_SOLUTION = "communicationSolution";

    /**
     * The question id is keyed under two spellings, "question_id" and "questionId", so a reader of
     * data may need to try both.
     */
    public final static String KEY_QUESTION_ID = "question_id";
    public final static String KEY_QUESTION_ID_V2 = "questionId";
    public final static String KEY_OPTIONS = "options";
    public final static String KEY_BATTLE_ID = "battleId";
    public final static String KEY_TYPE = "type";
    public final static String KEY_ID = "id";
    public final static String KEY_SOLUTIONS = "solutions";

    // 上麦流的状态
    public byte currentStatus;
    public Map<String, Object> data;
    /*是否允许
     * 对应上麦流的状态，上麦流的状态目前只有：2 上麦流，1 下麦流
     * */
    public boolean isEnable;

    public byte studentVideoResolutionLevel;
    public byte teacherVideoResolutionLevel;

    public byte videoVisibleLevel;


    /**
     * Maps true to 2 and false to 1, and writes only currentStatus; the isEnable field is left as
     * it was, so the two can disagree until both are set.
     */
    public void setCurrentStatusByEnable(boolean isEnable) {
        this.currentStatus = (byte) (isEnable ? 2 : 1);
    }

    /**
     * Any code other than 2 reads as not enabled, including 0 on a new object.
     */
    public boolean getEnableByCurrentStatus() {
        return currentStatus == 2;
    }
}
