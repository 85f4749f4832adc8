/*
 * Public-field media record with a type code, a length and a URL; the constants give 1 for audio
 * and 2 for video.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class QBMediaData {



    public static final int MEDIA_TYPE_AUDIO = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public Integer type;



    public int length;

    public String mediaUrl;
}
