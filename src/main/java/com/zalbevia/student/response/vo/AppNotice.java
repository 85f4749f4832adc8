/*
 * A notice with an id, a status byte, a title, text and a creation time.
 */
package com.zalbevia.student.response.vo;

public class AppNotice {
    public int id;
    public byte status;
    public String title;
    public String info;
    public long createTime;
}
