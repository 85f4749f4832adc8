/*
 * Describes a live room: status and visibility codes, lock and invitation code, schedule, host
 * teacher, separate stream URLs for watching and for hosting, recording details, audience scopes
 * and viewing counters. It holds data only, and status and showType carry the constant values
 * declared at the top.
 */
package com.zalbevia.student.response.vo;

import java.util.List;
import com.zalbevia.teacher.response.vo.Teacher;

/**
 * 直播间
 */
public class Liveroom {

    //直播间状态
    public static final byte STATUS_ONSHOW = 1;    //    进行中
    /**
     * STATUS_CLOSED is 3, and no constant is declared for 2.
     */
    public static final byte STATUS_CLOSED = 3;    //    结束直播

    // 可见范围
    public static final byte SHOW_TYPE_CLASS = 8;
    /**
     * The visibility codes rise in steps of 4 from class to everyone.
     */
    public static final byte SHOW_TYPE_ORG = 12;
    public static final byte SHOW_TYPE_COM = 16;
    public static final byte SHOW_TYPE_EVERYONE = 20;

    public int id;
    public String title;
    public byte status;      // 1-在直播；3-已结束

    public byte showType;        // 8-班级可见；12-机构可见；16-公司可见；20-任何人可见

    public boolean isLocked;       //节目是否上锁，上锁的节目，进入前需要师生输入口令
    public String invitationCode;  //邀请码

    /**
     * startTime and endTime are longs with no behaviour attached.
     */
    public long startTime;
    public long endTime;
    public Teacher teacher;

    public String coverUrl;

    /**
     * The watching stream is offered in three URL forms, while hosting has a single URL.
     */
    public String liveRtmpUrl;  //听的直播流
    public String liveHlsUrl;   //听的直播流
    public String liveFlvUrl;   //听的直播流

    public String hostRtmpUrl;  //播的直播流


    public boolean isRecordOpen;       //是否允许观看录像
    public int recordVideoLength;

    public String recordVideoUrl;


    /**
     * recordVideoUpdateTime is a separate long from startTime and endTime.
     */
    public long recordVideoUpdateTime;//录制状态更新的时间戳，录制完成或开始录制时更新
    public String chatroomId;

    /**
     * Classes and organisations are lists, while the company scope is a single object.
     */
    public List<Clazz> authClasses;
    public List<ClazzLiveroomAudience> audienceClasses;
    public List<Organization> authOrgs;
    public Company authCompany;
    public List<LiveroomTag> tags;

    public int liveWatchCount; //直播观看人数
    public int recordVideoWatchCount;   //录播观看人数
    public int chatMessageCount;    //讨论区消息条数
    public long lastWatchTime;      //最近一次观看时间
}
