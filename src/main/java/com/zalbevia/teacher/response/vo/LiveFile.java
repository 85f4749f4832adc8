/*
 * A live file with title, H5 URL, resolution, cover, page count and a wait, complete or error
 * status.
 */
package com.zalbevia.teacher.response.vo;

public class LiveFile {

    public final static byte STATUS_WAIT = 1;
    public final static byte STATUS_COMPLETE = 2;
    public final static byte STATUS_ERROR = 3;

    public long id;
    public String title;
    public String h5Url;
    public String resolution;
    public byte status;
    public String coverUrl;

    public int pageNum;
}
