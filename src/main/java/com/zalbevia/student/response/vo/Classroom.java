/*
 * Describes one live classroom: the owner teacher, chat room, schedule, live and recording status,
 * students, config and interaction state. The lifecycle and recording constants are separate
 * ranges that both start at 1.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.student.response.InteractStatus;

import java.util.List;

public class Classroom {
    public static final byte STATUS_INACTIVE  = 1;
    public static final byte STATUS_ACTIVE  = 2;
    public static final byte STATUS_TIME_WAIT  = 3;
    public static final byte STATUS_CLOSE_WAIT  = 4;
    public static final byte STATUS_CLOSED  = 5;

    public static final byte RECORD_STATUS_NOT_START  = 1;
    public static final byte RECORD_STATUS_RUNNING  = 2;
    public static final byte RECORD_STATUS_FINISHED  = 3;
    public static final byte RECORD_STATUS_DELETED  = 4;
    public static final int MAX_ON_STAGE_COUNT=10;

    public int id;
    public int companyId;
    public String title;
    public int type;
    public long createTime;
    public int teacherId;
    public IMUser teacher;
    public String chatRoomId;
    public long startTime;
    public long stopTime;
    public byte recordStatus;
    /**
     * status is an int while the STATUS_* constants are bytes, so a comparison widens the byte:
     * STATUS_CLOSED matches 5.
     */
    public int status;
    public String coverUrl;
    public List<IMUser> students;
    public ClassroomConfig config;
    public InteractStatus interactStatus;

    /**
     * Starts at 10, the same number as MAX_ON_STAGE_COUNT, but it is a separate per-instance copy
     * that can be reassigned.
     */
    public int maxOnStageCount = 10;

    public long estimateStartTime;
    public long estimateStopTime;
}
