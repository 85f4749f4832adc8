/*
 * Response listing entrance type codes as Byte values, with named constants 1 to 6 for the codes.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

import java.util.List;

public class PublishEntranceResponse extends BaseResponse {
    public static final byte TYPE_BOOK = 1;
    public static final byte TYPE_VIDEO_RECORD_VIDEO = 2;
    public static final byte TYPE_PICTURE_RECORD_VIDEO = 3;
    public static final byte TYPE_LISTEN = 4;
    public static final byte TYPE_MICRO_LESSON = 5;
    public static final byte TYPE_PRACTICE = 6;
    /**
     * Compare entries with the byte constants: types.contains(TYPE_LISTEN) boxes to Byte 4 and can
     * match, while contains(4) boxes to Integer and does not.
     */
    public List<Byte> types;
}
