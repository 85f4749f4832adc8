/*
 * One user's answer to a classroom quiz, with its accuracy and time.
 */
package com.zalbevia.teacher.response.vo;

public class ClassroomQuizAnswer {

    public long id;
    public QuizSelectionAnswer answer;
    public IMUser imUser;
    public double accuracy;
    public long createTime;
    public long classroomQuizId;
}
