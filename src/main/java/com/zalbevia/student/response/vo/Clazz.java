/*
 * Describes one class: its teacher, live room, grade, status, replay video count and current
 * lesson.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.teacher.response.vo.Grade;
import com.zalbevia.teacher.response.vo.Teacher;

public class Clazz {
    public int id;
    public String coverUrl;
    public String info;
    public byte status;
    public static final byte STATUS_NORMAL  = 1;
    /**
     * Byte is signed, so -1 fits directly without a cast.
     */
    public static final byte STATUS_DELETED  = -1;
    public Teacher teacher;
    public Liveroom liveroom;
    public Grade grade;
    /**
     * Boxed, so it may be null, unlike gradeId, which defaults to 0.
     */
    public Integer teacherId;
    public long createTime;
    /**
     * 最近一条上课回放视频数
     */
    public int recordVideoCount;
    public Integer currentLessonId;

    public long orgScheduledDropTime;

    /**
     * 学生相关的时间都存在这
     */
    private long startTime;
    private long stopTime;
    private String invitationCode;

    public int gradeId;

    public String portraitUrl;
}
