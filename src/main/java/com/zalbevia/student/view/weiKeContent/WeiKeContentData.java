/*
 * One item shown by WeiKeContentView: mediaType, one of the four constants, decides whether text
 * or mediaPath is used, and removable shows a delete button.
 */
package com.zalbevia.student.view.weiKeContent;

public class WeiKeContentData {
    public static final byte MEDIA_TYPE_TEXT = 1;
    public static final byte MEDIA_TYPE_AUDIO = 2;
    public static final byte MEDIA_TYPE_VIDEO = 3;
    public static final byte MEDIA_TYPE_IMAGE = 4;

    public byte mediaType;
    public String text;
    public String mediaPath;
    public boolean removable;
}
