package com.zalbevia.teacher.response.vo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Book {

    /**
     * Some type constants are boxed Byte and others primitive byte; comparing type == TYPE_DUB
     * unboxes the Byte, so both kinds compare by value.
     */
    public static final Byte TYPE_HORIZONTAL_IMAGE_READ = 1;
    public static final Byte TYPE_DUB = 2;
    public static final Byte TYPE_CLICK_READ = 3;
    public static final byte TYPE_CHILDREN_SONG = 4;
    public static final byte TYPE_TEXT_READ = 5;
    public static final byte TYPE_VERTICAL_IMAGE_READ = 6;
    public static final Byte TYPE_MIX = 7;
    public static final byte TYPE_QB_EXERCISE = 11;
    public static final byte TYPE_TEACHER_QUESTION_BANK = 14;
    public static final byte TYPE_MIX_CONTENT = 15;

    public int id;
    public String info;
    public long createTime;
    public String coverUrl;
    public String coverLandscapeUrl;
    public String coverPortraitUrl;
    public byte type;
    public int lessonCount;
    public int studyCount;
    /**
     * Declared as ArrayList rather than List, so any assignment must supply an ArrayList.
     */
    public ArrayList<Lesson> lessons;
    public List<BookTag> tags;
    public int qbQuestionCount;
    public String brief;
    public CrConfig crConfig;
    public BookSeries bookSeries;
    public boolean editable;
    public byte status;
    public String linkUrl;

    /**
     * Boxed, so null is possible besides true and false, unlike addStatus and editable, which
     * default to false.
     */
    public Boolean isCollection;

    public boolean addStatus;


    /**
     * Returns true when crConfig is null; otherwise it returns true only when
     * crConfig.coverShowType equals 1, and false for any other value.
     */
    public boolean isCopyrightOfCover(){
        if(crConfig == null){
            return true;
        }
        return crConfig.coverShowType == 1;
    }

    /**
     * Prefers coverLandscapeUrl, then coverUrl, else null; StringUtils.isNotEmpty counts both null
     * and "" as missing, but a whitespace string like " " is returned as is. Example: a landscape
     * URL of "" with coverUrl "a.jpg" gives "a.jpg".
     */
    public String resolveLandscapeCoverUrl(){
        if(StringUtils.isNotEmpty(coverLandscapeUrl)){
            return coverLandscapeUrl;
        }
        else if(StringUtils.isNotEmpty(coverUrl)){
            return coverUrl;
        }
        return null;
    }

    /**
     * Same fallback as the landscape method but with coverPortraitUrl first; when both portrait
     * and coverUrl are null or empty it returns null, so callers must handle that.
     */
    public String resolvePortraitCoverUrl(){
        if(StringUtils.isNotEmpty(coverPortraitUrl)){
            return coverPortraitUrl;
        }
        else if(StringUtils.isNotEmpty(coverUrl)){
            return coverUrl;
        }
        return null;
    }

}
