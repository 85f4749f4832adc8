/*
 * Repeats Liveroom's fields and status and show-type codes under a liveroomId instead of id,
 * without recordVideoUpdateTime. It carries the same stream URLs, times, counters, access scope,
 * tags and replay data.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class LiveroomLog {

    public final static byte STATUS_ONSHOW = 1;
    public final static byte STATUS_CLOSED = 3;

    public int liveroomId;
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
     * These show-type and status codes repeat Liveroom's values, so the two classes agree only
     * while both are changed together.
     */
    public final static byte SHOW_TYPE_EVERYONE = 20;
    public final static byte SHOW_TYPE_COM = 16;
    public final static byte SHOW_TYPE_ORG = 12;
    public final static byte SHOW_TYPE_CLASS = 8;
    public byte showType;

    public boolean isLocked;

    // 回放生成的视频
    public String recordVideoUrl;
    public int recordVideoLength;

    public boolean isRecordOpen;
}
