package com.zalbevia.teacher.view.weiKeContent;

public class WeiKeContentData
{
    /**
     * 微课数据中的一个媒体资源
     *      媒体类别: 文字, 语音, 视频, 图片
     */

    public static final byte MEDIA_TYPE_TEXT = 1;
    public static final byte MEDIA_TYPE_AUDIO = 2;
    public static final byte MEDIA_TYPE_VIDEO = 3;
    public static final byte MEDIA_TYPE_IMAGE = 4;

    public String text;         // 文本资源

    public String mediaPath;    // 媒体资源路径
    public byte mediaType;      // 媒体类型

    /**
     * For audio this also makes the clip start playing as soon as it is added.
     */
    public boolean removable;   // 是否可删除
}
