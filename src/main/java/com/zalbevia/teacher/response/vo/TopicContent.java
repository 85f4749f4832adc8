package com.zalbevia.teacher.response.vo;

/**
 * 题目内容
 */
public class TopicContent {

    //文本
    public final static int TYPE_TEXT = 1;
    //图片
    public final static int TYPE_IMAGE = 2;
    //音频
    public final static int TYPE_AUDIO = 3;
    //视频
    public final static int TYPE_VIDEO = 4;
    //网页片段
    public final static int TYPE_WEB_FRAGMENT = 5;
    //富文本
    public final static int TYPE_RICH_TEXT = 6;

    //内容类型
    public int type;

    //文本
    public String text;
    //网页片段
    private String webFragment;

    //富文本
    public String richText;

    //图片
    public String imageUrl;
    //音频
    public String audioUrl;
    //视频
    public String videoUrl;



}
