/*
 * Changelog entry with version, title, detail text and URL, creation time, a status and a type
 * byte from TYPE_STUDENT, TYPE_TEACHER or TYPE_COMPANY.
 */
package com.zalbevia.teacher.response.vo;

public class Changelog {
    public int id;
    /**
     * versionCode is a String, so comparing versions needs parsing, because string order puts "10"
     * before "9".
     */
    public String versionCode;
    public String detailUrl;
    public String title;
    public String detail;
    public long createTime;
    public byte type;
    /**
     * Only STATUS_NORMAL (1) is defined, and an unset status reads 0.
     */
    public byte status;

    public static final byte TYPE_STUDENT = 1;
    public static final byte TYPE_TEACHER = 2;
    public static final byte TYPE_COMPANY = 3;

    public static final byte STATUS_NORMAL = 1;
}
