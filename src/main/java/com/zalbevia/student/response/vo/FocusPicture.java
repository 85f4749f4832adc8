/*
 * An image with a link url, typed by the NONE or WEB constants.
 */
package com.zalbevia.student.response.vo;

public class FocusPicture {
    public static final int NONE = 1;
    public static final int WEB = 2;

    public int id;
    public String imgUrl;
    public int type;
    public String linkUrl;
    public int status;
}
