/*
 * One answer record whose fields are grouped into common, teacher-mark, media-answer and
 * selection-answer parts by the comments below, with type holding one of the TYPE_ values.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Answer {

    /**
     * CMT_TYPE_AUDIO, TYPE_MARK and TYPE_AUDIO all equal 1, so comparing a byte of 1 against any
     * of the three gives true for all of them.
     */
    public static final byte CMT_TYPE_AUDIO = 1;
    public static final byte TYPE_MARK = 1;
    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_VIDEO = 2;
    public static final byte TYPE_AUDIO_MERGED_VIDEO = 3;
    public static final byte TYPE_SELECTION = 4;
    public static final byte TYPE_FILL_BLANK = 5;
    public static final byte TYPE_TEXT_INPUT = 6;
    public static final byte TYPE_TRUE_OR_FALSE = 7;
    public static final byte TYPE_IMAGE = 8;

    // common
    public long id;
    public long createTime;
    public byte type;
    public String comment;

    // for teacher mark
    public Byte commentType;
    public String commentUrl;
    public MediaData commentMediaData;

    // for student media answer
    public MediaData answerMediaData;
    public List<WordScore> wordScores;
    /**
     * machineScore, score and suggestScore are boxed and may be null, unlike judgeTime and status,
     * which default to 0.
     */
    public Double machineScore;

    public String audioUrl;
    public String mediaUrl;

    public int topicId;
    public int studentId;
    public int questionId;
    public Integer score;

    public Integer suggestScore;
    public long judgeTime;
    public boolean isSkipped;
    public byte status;
    public String imageUrl;

    // for student selection answer
    public List<String> selectionIdList;
    public SelectionData answerSelectionData;
    public List<String> fillStrs;
    public List<String> textInputStrs;
    /**
     * Boxed Boolean, so null is possible alongside true and false.
     */
    public Boolean trueOrFalseSelection;
}
