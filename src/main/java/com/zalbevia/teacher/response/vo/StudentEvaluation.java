/*
 * Evaluation of a student within an organization. It holds the embedded Student, a level and its
 * description, and the status kept as a JSON string.
 */
package com.zalbevia.teacher.response.vo;

/**
 * 学生评价
 */
public class StudentEvaluation {
    public long id;
    public int studentId;
    public int orgId;
    public byte type;
    public byte status;
    public int evaluationId;

    public Student student;

    public String statusJson;
    public Integer level;
    public String levelInfo;

    public long createTime;
}
