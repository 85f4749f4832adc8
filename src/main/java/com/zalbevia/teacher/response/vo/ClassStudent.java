/*
 * A student's membership in a class, with star count, unfinished and given-up counts and average
 * score.
 */
package com.zalbevia.teacher.response.vo;

public class ClassStudent {
    /**
     * 显示类型：星星
     */
    public static final Byte DISPLAY_STAR = 0;

    /**
     * 显示类型：完成情况
     */
    public static final Byte DISPLAY_FINISH_COUNT = 1;

    /**
    * 主键
    */
    public int id;

    /**
    * 班级学生关系状态
    */
    public Byte status;

    /**
     * 学生
     */
    public Student student;

    /**
     * 班级
     */
    public Clazz clazz;

    /**
     * 获得的星星数量
     */
    public Integer goodCount;

    public int unfinishedCount;
    public int giveupCount;
    public int avgScore;

    // 下列数据表示由精品练习产生的数据
    public Integer score = 0;
    // 产生的完成记录数
    public Integer finishedCount = 0;
    // 已批阅的数量
    public Integer judgedCount = 0;
    // 过期数
    public Integer timeoutCount = 0;

    public String teacherName;
}
