/*
 * Plain holder, not a BaseResponse, for quiz and battle ids and their status bytes.
 */
package com.zalbevia.student.response;

public class InteractStatus {

    /**
     * 答题状态
     */
    public static final byte QUIZ_STATUS_STARTED = 1;
    /**
     * Quiz and battle codes overlap: 2 is QUIZ_STATUS_FINISHED but BATTLE_STATUS_BATTLING, so
     * compare quizStatus only with QUIZ_ constants.
     */
    public static final byte QUIZ_STATUS_FINISHED = 2;
    public static final byte QUIZ_STATUS_INTERRUPTED = 3;

    /**
     * 对战状态
     */
    public static final byte BATTLE_STATUS_PREPARING = 1;
    public static final byte BATTLE_STATUS_BATTLING = 2;
    public static final byte BATTLE_STATUS_FINISHED = 3;
    public static final byte BATTLE_STATUS_INTERRUPTED = 4;

    /**
     * 答题ID
     */
    public long quizId;
    /**
     * 对战id
     */
    public long battleId;
    public byte quizStatus;
    public byte battleStatus;
    /**
     * No constant in this class describes quizType values.
     */
    public byte quizType;

}
