/*
 * Describes one season by id, name, start and end times, and status.
 */
package com.zalbevia.student.response.vo;

/**
 * 赛季
 */

public class Season {

    public static final byte STATUS_HISTORY = 1; //已结束
    public static final byte STATUS_CURRENT = 2; //进行中
    public static final byte STATUS_UPCOMING = 3; //未开始

    public long id;
    public String name;
    public long startTime;
    public long endTime;
    public byte status; // 1:已结束 2:进行中 3: 未开始
}
