/*
 * A content item whose type tells which parts apply: 1 for text, 2 for an image, 3 for both.
 */
package com.zalbevia.teacher.response.vo;

public class Content {

    public static final byte TYPE_TEXT = 1;
    public static final byte TYPE_IMG = 2;
    public static final byte TYPE_TEXT_IMG = 3;

    public String text;

    public String imgUrl;

    public byte type;

    public String linkUrlV2;

    public String linkText;


}
