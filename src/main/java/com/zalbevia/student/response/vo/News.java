/*
 * Public-field holder with no logic; createTime is the only field that can tell a missing value
 * from zero.
 */
package com.zalbevia.student.response.vo;

/**
 * One news item of the notice page; webUrl is the page opened when it is tapped.
 */
public class News {

    public int id;
    public String title;
    public String imgUrl;
    public String webUrl;
    /**
     * Boxed, so a missing time stays null.
     */
    public Long createTime;
}
