/*
 * One piece of content, typed by a TYPE_* value as text, an image or both, with link text and a
 * link url.
 */
package com.zalbevia.student.response.vo;

public class Content {
    /**
     * 文本
     */
    public static final byte TYPE_TEXT = 1;
    /**
     * 图片
     */
    public static final byte TYPE_IMG = 2;

    public static final byte TYPE_TEXT_IMG = 3;
    /**
     * 内容具体类型：1-文本，2-图片链接
     */
    public byte type;
    /**
     * 图片链接
     */
    public String imgUrl;
    /**
     * 文本
     */
    public String text;
    public String linkText;
    public String linkUrlV2;
}
