/*
 * Announcement data made up of text, target classes, owning company and organization, and a status
 * byte with a scheduled time.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Announcement {

    /**
     * status is a primitive byte, so an announcement whose status was never set reads 0 and
     * matches neither STATUS_NORMAL nor STATUS_SCHEDULED.
     */
    public static final byte STATUS_NORMAL = 1;
    public static final byte STATUS_SCHEDULED = 20;

    public int id;
    public String title;
    public String message;
    /**
     * classCount is a separate int and is not computed from the size of classes here.
     */
    public int classCount;
    public List<Clazz> classes;
    public long updateTime;
    public Company company;
    public Organization organization;
    public long scheduledTime;
    public byte status;
}
