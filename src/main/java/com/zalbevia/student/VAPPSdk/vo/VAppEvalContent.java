/*
 * Content text tagged by contentType, one of the two CONTENT_TYPE_ codes.
 */
package com.zalbevia.student.VAPPSdk.vo;

public class VAppEvalContent {

    public static final byte CONTENT_TYPE_STRING = 1;
    public static final byte CONTENT_TYPE_CHIVOX_OBJECT = 2;
    public String contentText;
    public byte contentType;
}
