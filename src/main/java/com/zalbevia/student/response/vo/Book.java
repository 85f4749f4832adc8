package com.zalbevia.student.response.vo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Book {
    public static final byte TYPE_HORIZONTAL_IMAGE_READ = 1;
    public static final byte TYPE_DUB = 2;
    public static final byte TYPE_CLICK_READ = 3;
    public static final byte TYPE_CHILDREN_SONG = 4;
    public static final byte TYPE_TEXT_READ = 5;
    public static final byte TYPE_VERTICAL_IMAGE_READ = 6;
    public static final byte TYPE_MIX = 7;

    public static final byte TYPE_QB_EXERCISE = 11; // 题编类型的书籍

    public static final byte TYPE_MIX_CONTENT = 15;

    public static final byte FOREIGN_BOOK_TYPE_PEP = 1;
    public static final byte FOREIGN_BOOK_TYPE_RAZ = 2;

    /**
     * TYPE_FOREIGN_BOOK, TYPE_QB_EXERCISE and TYPE_MIX_CONTENT sit outside the 1–7 run of the
     * other type codes.
     */
    public static final byte TYPE_FOREIGN_BOOK = 10;

    public int id;
    public String coverUrl;
    public String coverLandscapeUrl;
    public String coverPortraitUrl;
    public String label;
    public String info;
    public String brief;
    public byte status;
    public byte type;
    public String linkUrl;
    public Integer bookSeriesId;
    public int studyCount;
    public List<Topic> topicList;
    public boolean isVIP;
    public boolean commonLock;
    public long createTime;
    public boolean isOrgBook = false; //是否机构书籍
    public Integer organizationId;   //机构id
    public CrConfig crConfig;
    public boolean needClassLock;
    public boolean nativeHasTopic;
    public Integer lessonCount;
    public Integer lessonUnlockCount;
    public Long courseClassCourseId; //课程计划classCourseId
    public Integer courseStar;
    public ArrayList<Lesson> lessons;
    public byte foreignBookType;

    public long bookSectionMenuBookRelId;

    /**
     * 解析横向模式的封面url
     *
     * @return 横向封面url，优先返回横向封面，其次通用封面，没有时返回空
     */
    public String resolveLandscapeCoverUrl() {
        // StringUtils.isNotEmpty is false for both null and "", so an empty landscape URL falls
        // through to the next check. Example: with coverLandscapeUrl "" and coverUrl "c.jpg", the
        // method returns "c.jpg". If both are empty it returns null, so callers must handle null.
        if (StringUtils.isNotEmpty(coverLandscapeUrl))
            return coverLandscapeUrl;
        if (StringUtils.isNotEmpty(coverUrl))
            return coverUrl;
        return null;
    }

    /**
     * 解析竖向模式的封面url
     *
     * @return 竖向封面url，优先返回竖向封面，其次通用封面，没有时返回空
     */
    public String resolvePortraitCoverUrl() {
        // Uses the same order as the landscape resolver, but checks coverPortraitUrl first.
        if (StringUtils.isNotEmpty(coverPortraitUrl))
            return coverPortraitUrl;
        if (StringUtils.isNotEmpty(coverUrl))
            return coverUrl;
        return null;
    }

    /**
     * 判断是否为版权封面图
     *
     * @return 是版权封面
     */
    public boolean isCopyrightOfCoverImage() {
        if (crConfig == null) {
            //空的配置，按照版权图处理
            return true;
        }
        return crConfig.coverShowType == 1;
    }
}
