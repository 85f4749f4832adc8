/*
 * Holds one student's answer to a question: its kind, the media, fill-in, text, selection or
 * true/false content given, machine and teacher scores, a teacher comment, and timestamps. status
 * and type are ints, so the byte STATUS_ and TYPE_ constants widen to int when compared with them.
 */
package com.zalbevia.student.response.vo;

import java.util.List;
import com.zalbevia.teacher.response.vo.SelectionData;

public class Answer {

    public static final byte STATUS_DELETED = -1;
    public static final byte STATUS_PUBLISHED = 1;
    public static final byte STATUS_FINISHED = 2;
    public static final byte STATUS_JUDGED = 3;

    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_VIDEO = 2;
    public static final byte TYPE_AUDIO_MERGED_VIDEO = 3;

    public static final byte TYPE_SELECTION = 4;
    public static final byte TYPE_FILL_BLANK = 5;
    public static final byte TYPE_FILL_BLANK_AUDIO = 6;
    public static final byte TYPE_TEXT_INPUT = 6;
    public static final byte TYPE_TRUE_OR_FALSE = 7;
    public static final byte TYPE_IMAGE = 8;
    //评论数据的音频类型
    public static final int CMTTYPE_AUDIO = 1;


    public long id;
    public int topicId;

    public int questionId;
    public int type;
    public int studentId;


    public List<WordScore> wordScores;
    public String wordScoresJson;
    public String mediaUrl;
    public String imageUrl;

    /**
     * The score fields are boxed types, so unlike id or judgeTime they can be null and must be
     * checked before unboxing.
     */
    public Double machineScore;
    public Double iflyScore;
    public Integer score;
    public Integer suggestScore;

    public String comment;
    public Integer commentType;
    public String commentUrl;
    public MediaData commentMediaData;

    public long judgeTime;

    public List<String> fillStrs;

    public List<String> textInputStrs;

    public long createTime;

    public int status;

    public MediaData answerMediaData;
    public SelectionData answerSelectionData;

    public List<String> selectionIdList;
    public Boolean trueOrFalseSelection;

    public String mediaPath;

    public boolean isSkipped;
}
