/*
 * Describes an advertisement by its kind, text, title, web and image URLs, and a code that sets
 * how its page may be shared.
 */
package com.zalbevia.student.response.vo;

public class Advertisement {

    public static final byte TYPE_WEBURL = 1;
    public static final byte SHARE_PAGE_TYPE_DO_NOT_SHARE = 1;
    public static final byte SHARE_PAGE_TYPE_YEAR_REPORT_2017 = 2;

    public byte type;
    public String info;
    public String title;
    public String webUrl;
    public String imgUrl;
    public byte sharePageType;
}
