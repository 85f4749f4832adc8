/*
 * A grade row with type, order index, info, nullable status, organization and class ids, and
 * creation time.
 */
package com.zalbevia.teacher.response.vo;

public class Grade {

    public int id;
    public byte type;
    public int idx;
    public String info;
    public Byte status;
    public int orgranizationId;
    public int clazzId;
    public long createTime;
}
