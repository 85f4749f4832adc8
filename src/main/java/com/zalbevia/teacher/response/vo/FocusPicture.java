/*
 * A picture with image URL, type NONE or WEB, link URL and status.
 */
package com.zalbevia.teacher.response.vo;

public class FocusPicture {

    public final static int NONE = 1;
    public final static int WEB = 2;

    public int id;
    public String imgUrl;

    public int type;
    public String linkUrl;

    public int status;

}
