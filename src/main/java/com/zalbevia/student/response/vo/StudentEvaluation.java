/*
 * Describes a student evaluation report: scores, level, teacher, status and report links.
 */
package com.zalbevia.student.response.vo;

public class StudentEvaluation {

    public static final byte STATUS_CREATED = 1; //已生成
    /**
     * A status takes 1 when created and 9 when finished; nothing in between is defined here.
     */
    public static final byte STATUS_FINISHED = 9; //完成

    public static final byte TYPE_DEFAULT = 1;

    public int id;
    public int studentId;
    /**
     * The boxed fields here can each be null when the value is absent.
     */
    public Integer teacherId;
    public Integer fullScore;
    public Integer level;
    public Integer score;
    public Integer suggestScore;
    public byte type;
    public byte status; // 1:已生成 9:完成
    public String certificateUrl; // 证书链接
    public String comment;
    public String coverUrl; // 封面图片链接
    public String detailUrl; // 详细报告链接
    public long createTime;
    public String title;
    public StudentEvaluationDescriptions descriptions;
}
