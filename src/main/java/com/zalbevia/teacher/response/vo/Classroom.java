/*
 * A live classroom with lifecycle status (values 1 to 5), recording status (values 1 to 4), chat
 * room, teacher and student users, configuration, planned and actual times, interaction state, and
 * a limit on how many users can be on stage.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Classroom {

    public static final byte STATUS_INACTIVE = 1;//初始状态(创建成功但未开始上课，停课后也会变为这个状态)
    public static final byte STATUS_ACTIVE = 2;//可上课状态
    public static final byte STATUS_TIME_WAIT = 3;//等待时间区间加时阶段
    public static final byte STATUS_CLOSE_WAIT = 4;//等待老师点击停课的阶段
    public static final byte STATUS_CLOSED = 5;//下课阶段（彻底结束）

    // 录制状态
    public static final byte RECORD_STATUS_NOT_START = 1;
    public static final byte RECORD_STATUS_RUNNING = 2;
    public static final byte RECORD_STATUS_FINISHED = 3;
    public static final byte RECORD_STATUS_DELETED = 4;


    public long id;
    public String title;
    /**
     * Declared as int while the STATUS_* constants are bytes; values 1 to 5 fit either type.
     */
    public int status;
    public String chatRoomId;
    public String coverUrl;
    public long createTime;
    public long startTime;
    public long stopTime;
    public int teacherId;
    public IMUser teacher;
    public List<IMUser> students;
    public ClassroomConfig config;
    /**
     * 预计开始时间
     */
    public long estimateStartTime;
    /**
     * 预计结束时间
     */
    public long estimateStopTime;
    public InteractStatus interactStatus;

    /**
     * 1: 小班课
     * 2: live
     */
    public int type;

    public int companyId;

    /**
     * 录制状态
     * {@link #RECORD_STATUS_NOT_START}
     * {@link #RECORD_STATUS_RUNNING}
     * {@link #RECORD_STATUS_FINISHED}
     * {@link #RECORD_STATUS_DELETED}
     */
    public byte recordStatus;


    /**
     * 最大同时在台上的人数
     */
    public static final int MAX_ON_STAGE_COUNT = 10;
    /**
     * Starts at MAX_ON_STAGE_COUNT (10) and keeps that value unless the data sets another.
     */
    public int maxOnStageCount = MAX_ON_STAGE_COUNT;

}
