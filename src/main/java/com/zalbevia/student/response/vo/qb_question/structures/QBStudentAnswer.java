/*
 * Public-field record of one student submission: who answered, which question and topic, its
 * answer type and status, a score, a comment with its type and URL, the image and media URLs, and
 * the create and judge times. qbAnswer holds the structured answer for question-bank questions.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class QBStudentAnswer {

    //评论类型：音频
    public final static int CMTTYPE_AUDIO=1;

    /**
     * The status codes run 1 for published, 2 for finished and 3 for judged, and -1 marks a
     * deleted record.
     */
    public final static byte STATUS_PUBLISHED = 1;
    public final static byte STATUS_FINISHED = 2;
    public final static byte STATUS_JUDGED = 3;
    public final static byte STATUS_DELETED = -1;
    //文本输入
    public final static byte TYPE_TEXT_INPUT = 6;
    //音频输入
    public final static byte TYPE_AUDIO = 1;
    //视频输入
    public final static byte TYPE_VIDEO = 2;
    //音视频合并视频
    public final static byte TYPE_AUDIO_MERGED_VIDEO = 3;
    //选择
    public final static byte TYPE_SELECTION = 4;
    //填空
    public final static byte TYPE_FILL_BLANK = 5;
    //填空(语音)
    public final static byte TYPE_FILL_BLANK_AUDIO = 6;
    //正误
    public final static byte TYPE_TRUE_OR_FALSE = 7;
    //图片
    public final static byte TYPE_IMAGE = 8;


    public long id;
    public int topicId;

    public int studentId;
    public int questionId;
    /**
     * type and status are int fields while their constants are bytes, so the byte values widen on
     * assignment.
     */
    public int type;
    public int status;
    /**
     * A boxed Integer, so a missing score can be null, which a primitive 0 could not express.
     */
    public Integer score;
    public Integer commentType;

    public String comment;
    public String imageUrl;
    public String mediaUrl;
    public String commentUrl;

    /**
     * Both times are primitives, so each one reads 0 until it is set.
     */
    public long createTime;
    public long judgeTime;

    //题库作答数据
    public QBQuestionAnswer qbAnswer;

}
