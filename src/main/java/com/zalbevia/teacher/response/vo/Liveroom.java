/*
 * Describes a live room: title, invitation code, open or closed status, stream URLs for viewers
 * and host, time range, chat room and counters, access scope and audience, tags, lock flag and
 * replay video data.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Liveroom {

    public final static byte STATUS_ONSHOW = 1;
    public final static byte STATUS_CLOSED = 3;

    public int id;
    public String title;
    public String invitationCode;
    public byte status;

    public String coverUrl;

    public String liveRtmpUrl;
    public String liveFlvUrl;
    public String liveHlsUrl;

    public String hostRtmpUrl;

    public long startTime;
    public long endTime;

    public String chatroomId;

    public int chatMessageCount;

    public long lastWatchTime;
    public int liveWatchCount;
    public int recordVideoWatchCount;

    public List<Clazz> authClasses;
    public Company authCompany;
    public List<Organization> authOrgs;

    public Teacher teacher;

    public List<LiveroomTag> tags;

    public List<ClazzLiveroomAudience> audienceClasses;
    /**
     * showType holds one of four scope codes that fall from 20 for everyone to 8 for a class,
     * alongside the authClasses, authCompany and authOrgs fields.
     */
    public final static byte SHOW_TYPE_EVERYONE = 20;
    public final static byte SHOW_TYPE_COM = 16;
    public final static byte SHOW_TYPE_ORG = 12;
    public final static byte SHOW_TYPE_CLASS = 8;
    public byte showType;

    public boolean isLocked;

    // 回放生成的视频
    public String recordVideoUrl;
    public long recordVideoUpdateTime;
    public int recordVideoLength;

    public boolean isRecordOpen;
}
