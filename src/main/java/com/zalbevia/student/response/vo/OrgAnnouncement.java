package com.zalbevia.student.response.vo;

import java.util.List;

/**
 * Announcement for an organization, sent to the listed classes.
 */
public class OrgAnnouncement {

    public int id;

    public Organization organization;
    public Company company;

    public List<Clazz> classes;

    public String title;
    public String message;

    public byte status;

    public long updateTime;
    public long createTime;
    public int classCount;

    public long scheduledTime; //the time the message is scheduled to be send out
}
