/*
 * Records a live room as a log entry. It carries the same status and visibility constants as
 * Liveroom and largely the same fields, but uses liveroomId in place of id. The two classes share
 * no code, so a change to one's constants has to be repeated in the other by hand.
 */
package com.zalbevia.student.response.vo;

import java.util.List;
import com.zalbevia.teacher.response.vo.Teacher;

public class LiveroomLog {


    //直播间状态
    public static final byte STATUS_ONSHOW = 1;    //    进行中
    /**
     * Same value as Liveroom.STATUS_CLOSED; no constant is declared for 2.
     */
    public static final byte STATUS_CLOSED = 3;    //    结束直播

    // 可见范围
    public static final byte SHOW_TYPE_CLASS = 8;
    /**
     * Same codes as in Liveroom, rising in steps of 4.
     */
    public static final byte SHOW_TYPE_ORG = 12;
    public static final byte SHOW_TYPE_COM = 16;
    public static final byte SHOW_TYPE_EVERYONE = 20;

    public byte showType;        // 8-班级可见；12-机构可见；16-公司可见；20-任何人可见
    /**
     * Named liveroomId here, where Liveroom calls the same kind of key id.
     */
    public int liveroomId;
    public String title;
    public byte status;      // 1-在直播；3-已结束
    public String coverUrl;
    public String liveRtmpUrl;  //听的直播流
    public String liveHlsUrl;
    public String liveFlvUrl;
    public String hostRtmpUrl;  //播的直播流
    public int recordVideoLength;
    public String recordVideoUrl;
    public String chatroomId;
    public List<Clazz> authClasses;//这个liveroom允许这些班级看。本包含班级内的所有学生，stu记录目前班级内的学生。
    public List<ClazzLiveroomAudience> audienceClasses;
    public List<Organization> authOrgs;
    public Company authCompany;
    public List<LiveroomTag> tags;
    public long startTime;
    public long endTime;

    public int liveWatchCount; //直播观看人数
    public int recordVideoWatchCount;   //录播观看人数
    public int chatMessageCount;    //聊天框消息数
    public boolean isLocked;       //节目是否上锁，上锁的节目，进入前需要师生输入口令
    public String invitationCode;  //邀请码
    public boolean isRecordOpen;
    public long lastWatchTime;


    public Teacher teacher;
}
