/*
 * One user's answer to a classroom quiz, with a typed payload for each quiz kind, the raw answer
 * JSON and the answering user.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import com.zalbevia.teacher.response.vo.IMUser;

public class ClassroomQuizAnswer {

    public long id;
    public long classroomQuizId;
    public long classroomUserId;
    public long createTime;
    public long accuracy;
    public SelectionAnswer selectionAnswer;
    public TextReadAnswer textReadAnswer;
    public CommunicationAnswer communicationAnswer;
    public String answerJson;
    /**
     * Has the same SelectionAnswer type as selectionAnswer above, so the two fields can hold the
     * same kind of payload.
     */
    public SelectionAnswer answer;
    public IMUser imUser;
}
