/*
 * One in-class quiz with its status, its type, a question payload for each kind of quiz, the raw
 * question JSON, the collected answers and the communication rooms.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class ClassroomQuiz {

    public static final byte STATUS_STARTED = 1;
    public static final byte STATUS_FINISHED = 2;
    public static final byte STATUS_INTERRUPTED = 3;

    public static final byte TYPE_SELECTION = 1;
    public static final byte TYPE_TEXT_READ = 2;
    public static final byte TYPE_COMMUNICATION = 3;

    public long id;
    public long classroomId;
    /**
     * Holds STATUS_STARTED (1), STATUS_FINISHED (2) or STATUS_INTERRUPTED (3).
     */
    public byte status;
    /**
     * Holds TYPE_SELECTION, TYPE_TEXT_READ or TYPE_COMMUNICATION. By name, these match the
     * selectionQuestion, textReadQuestion and communicationRoomQuestion fields.
     */
    public byte type;
    public long createTime;
    public SelectionQuestion selectionQuestion;
    public TextReadQuestion textReadQuestion;
    public CommunicationRoomQuestion communicationRoomQuestion;
    public String questionJson;
    public List<ClassroomQuizAnswer> answers;
    public List<CommunicationRoom> communicationRooms;
}
