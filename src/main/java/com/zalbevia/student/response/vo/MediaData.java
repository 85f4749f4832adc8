package com.zalbevia.student.response.vo;

/**
 * Describes one media clip with a length, a URL, a boxed type that can be null, and an evalType
 * byte. The type constants are ints, which box to Integer when assigned to type.
 */
public class MediaData {

    public static final int MEDIA_TYPE_AUDIO = 1;// 音频类型
    public static final int MEDIA_TYPE_VIDEO = 2;// 视频类型

    public int length;
    public String mediaUrl;
    public Integer type;    //1:mp3或ua  2:mp4
    public byte evalType;
}
