package com.zalbevia.student.response.vo.interact_class;

import com.zalbevia.student.response.vo.IMUser;

/**
 * 课堂问题答案
 */
public class ClassroomQuizAnswer {

    /**
     * 自增id
     */
    public long id;

    /**
     * 课堂问题id
     */
    public long classroomQuizId;

    /**
     * 学生id
     */
    public long classroomUserId;

    /**
     * 答案json
     */
    public String answerJson;

    /**
     * 答题正确率
     */
    public long accuracy;

    /**
     * 答案创建时间
     */
    public long createTime;


    /**
     * im用户信息
     */
    public IMUser imUser;

    /**
     * 选择题答案
     */
    public SelectionAnswer selectionAnswer;

    /**
     * 读课文答案
     */
    public TextReadAnswer textReadAnswer;

    /**
     * 传声筒答案
     */
    public CommunicationAnswer communicationAnswer;


    /**
     * 答案
     */
    public SelectionAnswer answer;
}
