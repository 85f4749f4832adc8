/*
 * One content block of a topic, chosen by type: text, rich text, an image, audio or video URL, or
 * a web fragment. webFragment is private and this class gives it no accessor, unlike the public
 * fields.
 */
package com.zalbevia.student.response.vo;

public class TopicContent {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_WEB_FRAGMENT = 5;
    public static final int TYPE_RICH_TEXT = 6;
    public int type;

    public String text;

    public String richText;

    public String imageUrl;

    public String audioUrl;

    public String videoUrl;

    private String webFragment;

}
