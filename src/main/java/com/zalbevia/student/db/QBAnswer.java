/*
 * Holds one row of the QBANSWER table as QBAnswerDao writes and reads it: the id, the homework,
 * lesson, student-homework and question ids, and the answers text. Every field is boxed, so each
 * can be null. A null id leaves the key unbound on insert, so SQLite assigns a new row id, which
 * the DAO then stores through setId.
 */
package com.zalbevia.student.db;

/**
 * Offline answer of one question-bank question; studentAnswers holds the answers as a JSON array.
 */
public class QBAnswer {

    private Long id;
    private Integer homeworkId;
    private Integer lessonId;
    private Long studentHomeworkId;
    private Long qbQuestionId;
    /**
     * The answers are kept as a single string; this class neither parses nor checks it.
     */
    private String studentAnswers;

    public QBAnswer() {
    }

    public QBAnswer(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table column order that the DAO's readEntity fills by position.
     */
    public QBAnswer(Long id, Integer homeworkId, Integer lessonId, Long studentHomeworkId, Long qbQuestionId, String studentAnswers) {
        this.id = id;
        this.homeworkId = homeworkId;
        this.lessonId = lessonId;
        this.studentHomeworkId = studentHomeworkId;
        this.qbQuestionId = qbQuestionId;
        this.studentAnswers = studentAnswers;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(Integer homeworkId) {
        this.homeworkId = homeworkId;
    }

    public Integer getLessonId() {
        return lessonId;
    }

    public void setLessonId(Integer lessonId) {
        this.lessonId = lessonId;
    }

    public Long getStudentHomeworkId() {
        return studentHomeworkId;
    }

    public void setStudentHomeworkId(Long studentHomeworkId) {
        this.studentHomeworkId = studentHomeworkId;
    }

    public Long getQbQuestionId() {
        return qbQuestionId;
    }

    public void setQbQuestionId(Long qbQuestionId) {
        this.qbQuestionId = qbQuestionId;
    }

    public String getStudentAnswers() {
        return studentAnswers;
    }

    public void setStudentAnswers(String studentAnswers) {
        this.studentAnswers = studentAnswers;
    }
}
