/*
 * Holds one classroom question: its type and status bytes, the raw question JSON, answer lists,
 * and one typed question object per kind. Per the constants, type 1, 2 or 3 stands for selection,
 * text reading or communication, matching selectionQuestion, textReadQuestion and
 * communicationRoomQuestion.
 */
package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 课堂问题
 */
public class ClassroomQuiz {

    /**
     * 问题类别, 1: 选择题 2: 读文本 3: 传声筒
     */
    public static final byte TYPE_SELECTION = 1;
    public static final byte TYPE_TEXT_READ = 2;
    public static final byte TYPE_COMMUNICATION = 3;

    /**
     * 问题状态: 1: 开始 2: 结束 3: 中断（被手动结束）
     */
    public static final byte STATUS_STARTED = 1;
    /**
     * Status 3 differs from 2 in that the question was ended by hand rather than finishing.
     */
    public static final byte STATUS_FINISHED = 2;
    public static final byte STATUS_INTERRUPTED = 3;

    /**
     * 自增ID
     */
    public long id;

    /**
     * 课堂ID
     */
    public long classroomId;

    /**
     * 问题JSON
     */
    public String questionJson;

    /**
     * 问题类型
     */
    public byte type;

    /**
     * 问题状态
     */
    public byte status;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 答案列表
     */
    public List<ClassroomQuizAnswer> answers;

    /**
     * 己方答案列表
     */
    public List<ClassroomQuizAnswer> partnerAnswers;

    /**
     * 本人答案
     */
    public ClassroomQuizAnswer selfAnswer;

    /**
     * 选择题
     */
    public SelectionQuestion selectionQuestion;

    /**
     * 读课文
     */
    public TextReadQuestion textReadQuestion;

    /**
     * 传声筒
     */
    public CommunicationRoomQuestion communicationRoomQuestion;

    /**
     * Room state for the communication question, kept beside its question data in
     * communicationRoomQuestion.
     */
    public CommunicationRoom communicationRoom;
}
