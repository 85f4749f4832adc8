/*
 * Tracks the current interaction type plus the status and id of the running quiz and PK battle.
 */
package com.zalbevia.teacher.response.vo;

public class InteractStatus {


    public final static byte QUIZ_STATUS_STARTED = 1;
    public final static byte QUIZ_STATUS_FINISHED = 2;
    public final static byte QUIZ_STATUS_INTERRUPTED = 3;

    /**
     * Battle codes are numbered apart from quiz codes, so 3 means FINISHED for a battle but
     * INTERRUPTED for a quiz.
     */
    public final static byte BATTLE_STATUS_PREPARING = 1;
    public final static byte BATTLE_STATUS_BATTLING = 2;
    public final static byte BATTLE_STATUS_FINISHED = 3;
    public final static byte BATTLE_STATUS_INTERRUPTED = 4;

    // 0-无互动
    // 1-抢答
    // 2-PK
    public byte quizType;

    // 当前抢答状态
    public byte quizStatus;
    // 当前抢答ID
    public long quizId;

    // 当前PK状态
    public byte battleStatus;
    // 当前PKID
    public long battleId;
}
