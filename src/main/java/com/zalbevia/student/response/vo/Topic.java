/*
 * One topic of exercise content: native and foreign titles and texts, media and image URLs, a
 * media type and a topic type, its questions, lock flags, download and confirmation state, and
 * shared question content. mediaType takes the MEDIATYPE_ codes and type takes the TYPE_ codes.
 * The two scales overlap, so 2 means video as a media type but dub video as a topic type.
 */
package com.zalbevia.student.response.vo;

import java.util.ArrayList;
import java.util.List;

public class Topic {
    public final static byte MEDIATYPE_NONE = 0;
    public final static byte MEDIATYPE_AUDIO = 1;
    public final static byte MEDIATYPE_VIDEO = 2;
    public final static byte MEDIATYPE_DUB_VIDEO = 3;
    public final static byte MEDIATYPE_CONTENT_JSON_VERTICAL_TILE = 4; // 需手动切片
    public final static byte MEDIATYPE_CONTENT_JSON_DRAGGABLE_SEPARATE_LINE = 5; // 需手动切片
    public final static byte MEDIATYPE_CONTENT_JSON_LESSON = 6; // 轻课微课

    public final static byte TYPE_IMAGE_HORIZONTAL = 1;
    public final static byte TYPE_DUB_VIDEO = 2;
    public final static byte TYPE_CLICK_READ = 3;
    public final static byte TYPE_CHILDREN_SONG_VIDEO = 4;
    public final static byte TYPE_CHILDREN_SONG_AUDIO = 5;
    public final static byte TYPE_NO_MEDIA = 6;
    public final static byte TYPE_IMAGE_VERTICAL = 7;
    public final static byte TYPE_SELECTION = 8;
    public final static byte TYPE_QA = 9;
    public final static byte TYPE_FILL_BLANK = 10;
    public final static byte TYPE_EXERCISE_READ = 11;
    public final static byte TYPE_CUSTOM_WEB = 12; // 由前端自定义的HTTP URL
    // 标准练习,附带原试题ID , 可能为自建点读, 考试, 轻课, 练习
    // NOTE: 老师端自建点读,考试,可能会返回该类型,学生这暂时不适用
    public final static byte TYPE_COMMON_EXERCISE = 13;
    public final static byte TYPE_MICRO_LESSON = 14; // 微课, 原封返回数据,无需切题

    public int id;

    /**
     * Declared as ArrayList rather than List, so anything assigned here must be that concrete
     * type.
     */
    public ArrayList<Question> questions;

    public String nativeTitle;

    public String foreignTitle;

    public String nativeText;

    public String foreignText;

    public String foreignSubTitle;

    public String mediaUrl;

    public boolean needClassLock;
    public boolean needAheadViewLock;

    public String imgUrl;

    public byte mediaType;

    public byte type;

    /**
     * Held apart from questions; nothing here keeps it equal to questions.size().
     */
    public int questionCount;

    public boolean isConfirmed = false;

    /* type=12才需要用到*/
    public String customWebUrl;

    public byte status;

    public int downloadStatus;//如果该字段存在但值为0则为没有下载,非0则为下载完成，默认为0

    public int evalTimeLimit;//单词的评测时间限制

    public long createTime;

    public int organizationId;

    /**
     * Boxed, so a topic can have no lesson, unlike the primitive organizationId, which defaults to
     * 0.
     */
    public Integer lessonId;

    public int idx;

    /**
     * A single shared content, kept beside the questionSharedContents list; nothing here ties the
     * two together.
     */
    public QuestionSharedContent questionSharedContent;

    public TopicContents topicContents;

    public List<QuestionSharedContent> questionSharedContents;
}
