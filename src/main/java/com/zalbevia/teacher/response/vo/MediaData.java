/*
 * Media URL with a nullable length and a type code for audio or video.
 */
package com.zalbevia.teacher.response.vo;

public class MediaData {
    public static final int MEDIA_TYPE_AUDIO = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public String mediaUrl;
    public Integer length;
    public Integer type;
}
