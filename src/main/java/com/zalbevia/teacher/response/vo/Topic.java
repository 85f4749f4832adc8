/*
 * Holds one topic from a response: IDs, native and foreign title and text, media, image and audio
 * URLs, its questions and shared content, and client-side state for selection and confirmation.
 * The type field takes a TYPE_ code and mediaType a MEDIATYPE_ code, and the two sets reuse small
 * numbers, so a value means nothing without knowing which field it came from. Fields are public;
 * the two methods only read and write isConfirmed.
 */
package com.zalbevia.teacher.response.vo;

import java.util.ArrayList;
import java.util.List;

public class Topic {
    /**
     * 题目类型
     */
    public static final byte TYPE_IMAGE_HORIZONTAL = 1;

    /**
     * 趣配音
     */
    public static final byte TYPE_DUB_VIDEO = 2;

    /**
     * 轻点读
     */
    public static final byte TYPE_CLICK_READ = 3;

    /**
     * 儿歌视频
     */
    public static final byte TYPE_CHILDREN_SONG_VIDEO = 4;
    /**
     * 儿歌音频
     */
    public static final byte TYPE_CHILDREN_SONG_AUDIO = 5;

    public static final byte TYPE_NO_MEDIA = 6;

    public static final byte TYPE_IMAGE_VERTICAL = 7;

    public static final byte TYPE_SELECTION = 8;

    public static final byte TYPE_QA = 9;

    /**
     * 填空题
     */
    public static final byte TYPE_FILL_BLANK = 10;

    /**
     * 习题朗读
     */
    public static final byte TYPE_EXERCISE_READ = 11;

    /**
     * 自定义网页
     */
    public static final byte TYPE_CUSTOM_WEB = 12;

    /**
     * 通用习题
     */
    public static final byte TYPE_COMMON_EXERCISE = 13;

    /**
     * 微课
     */
    public static final byte TYPE_MICRO_LESSON = 14;

    /**
     * Media codes start at 0 for none; 1 here means audio, while type 1 means a horizontal image.
     */
    public static final byte MEDIATYPE_NONE = 0;

    public static final byte MEDIATYPE_AUDIO = 1;

    public static final byte MEDIATYPE_VIDEO = 2;

    public static final byte MEDIATYPE_DUB_VIDEO = 3;

    //vertical_tile
    public static final byte MEDIATYPE_CONTENT_JSON_VERTICAL_TILE = 4;
    //draggable_separate_line
    public static final byte MEDIATYPE_CONTENT_JSON_DRAGGABLE_SEPARATE_LINE = 5;

    public int id; // 题目ID
    public int questionCount;
    public String nativeTitle; // 母语题目标题
    public String nativeText; // 母语题目文本
    /**
     * Boxed, so it can be null when absent, unlike the primitive type, which defaults to 0, a
     * value no TYPE_ code uses.
     */
    public Byte mediaType; // 媒体类型
    public byte type; // 题目类型
    public String foreignTitle; // 外文题目标题
    public String foreignText; // 外文题目文本
    public String mediaUrl; // 题目媒体URL
    public String imgUrl; // 图片URL

    public String audioUrl; // 音频URL

    public int selectedPos = 0;
    public boolean isConfirmed = false;


    public Integer lessonId;

    /**
     * 本地图片缓存
     */
    public String localImagePath;

    public ArrayList<Question> questions;/**
     * 轻点读合并题目
     */
    public Question clickReadMergeQuestion;

    public QuestionSharedContent questionSharedContent;

    public TopicContents topicContents;

    public List<QuestionSharedContent> questionSharedContents;

    public String foreignSubTitle;

    public Long createTime;


    public boolean nativeIsChecked;


    /**
     * Returns the same state as the public field, so both routes see one value.
     */
    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }
}
