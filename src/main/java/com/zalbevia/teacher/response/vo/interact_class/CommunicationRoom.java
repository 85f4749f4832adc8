package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

/**
 * One communication room for a quiz, tracking its current question, the round, the last update
 * time and the member users.
 */
public class CommunicationRoom {

    public long id;
    public long quizId;
    public long createTime;
    public byte status;
    public byte type;
    public long curQuestionId;
    public long curRound;
    public long lastUpdateCurTime;
    public List<String> users;
}
