/*
 * Public-field holder for one media item: its URL, its length and a type code.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class QBMediaData {
    /**
     * Codes for the type field.
     */
    public static final int MEDIA_TYPE_AUDIO =  1;
    public static final int MEDIA_TYPE_VIDEO =  2;

    public String mediaUrl;

    // 媒体长度
    public int length;

    // 媒体类型，音频or视频 MEDIA_TYPE_AUDIO/MEDIA_TYPE_VIDEO
    public Integer type;
}
