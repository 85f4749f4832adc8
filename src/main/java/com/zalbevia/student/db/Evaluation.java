/*
 * Carries one evaluation record as nullable boxed fields and is paired with EvaluationDao by
 * DaoSession. It has one field per stored value, with plain getters and setters and no logic of
 * its own.
 */
package com.zalbevia.student.db;

/**
 * 评测离线数据库实体类
 */
public class Evaluation {
    private Long id;
    private Integer homeworkId;
    private Integer lessonId;
    /**
     * A Long, whereas homeworkId, lessonId and questionId are Integers, so narrowing it to int can
     * lose large values.
     */
    private Long studentHomeworkId;
    private Integer questionId;
    /**
     * Two scores are kept side by side: this one as a Double and teacherScore as an Integer.
     */
    private Double iflyScore;
    /**
     * Held as one String rather than a collection, so any list structure is left to the code that
     * writes and reads it.
     */
    private String wordScoreList;
    private Integer teacherScore;
    private Byte evalType; //离线数据类型
    /**
     * As a Boolean it has three states, and null is not the same as false.
     */
    private Boolean isSkipped; //是否跳过评测

    public Evaluation() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public Evaluation(Long id) {
        this.id = id;
    }

    /**
     * homeworkId, lessonId and questionId are all Integer, so passing them in the wrong order
     * still compiles without error.
     */
    public Evaluation(Long id, Integer homeworkId, Integer lessonId, Long studentHomeworkId, Integer questionId, Double iflyScore, String wordScoreList, Integer teacherScore, Byte evalType,
            Boolean isSkipped) {
        this.id = id;
        this.homeworkId = homeworkId;
        this.lessonId = lessonId;
        this.studentHomeworkId = studentHomeworkId;
        this.questionId = questionId;
        this.iflyScore = iflyScore;
        this.wordScoreList = wordScoreList;
        this.teacherScore = teacherScore;
        this.evalType = evalType;
        this.isSkipped = isSkipped;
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

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public Double getIflyScore() {
        return iflyScore;
    }

    public void setIflyScore(Double iflyScore) {
        this.iflyScore = iflyScore;
    }

    public String getWordScoreList() {
        return wordScoreList;
    }

    public void setWordScoreList(String wordScoreList) {
        this.wordScoreList = wordScoreList;
    }

    public Integer getTeacherScore() {
        return teacherScore;
    }

    public void setTeacherScore(Integer teacherScore) {
        this.teacherScore = teacherScore;
    }

    public Byte getEvalType() {
        return evalType;
    }

    public void setEvalType(Byte evalType) {
        this.evalType = evalType;
    }

    public Boolean getIsSkipped() {
        return isSkipped;
    }

    public void setIsSkipped(Boolean isSkipped) {
        this.isSkipped = isSkipped;
    }
}
