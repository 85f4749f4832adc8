/*
 * Records one answer to a question: who gave it, its type and status codes, the answer content,
 * score, feedback comment and media links, plus creation and judging times. All state is in public
 * fields, and the byte constants are the codes for status and type.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class QBStudentAnswer {

    /**
     * Status codes: deleted is -1, and the others run from 1 to 3.
     */
    public static final byte STATUS_DELETED =  -1;
    public static final byte STATUS_PUBLISHED =  1;
    public static final byte STATUS_FINISHED =  2;
    public static final byte STATUS_JUDGED =  3;

    /** 音频题 */
    public static final byte TYPE_AUDIO =  1;
    /** 在线视频题 */
    public static final byte TYPE_VIDEO =  2;
    /** 平板//拍区音频+PPT图片合成视频 */
    public static final byte TYPE_AUDIO_MERGED_VIDEO =  3;
    /** 选择题 */
    public static final byte TYPE_SELECTION =  4;
    /** 纯文本填空题 */
    public static final byte TYPE_FILL_BLANK = 5;
    /** 音频 文本填空题(语文)  */
    public static final byte TYPE_FILL_BLANK_AUDIO = 6;
    /** 判断题 */
    public static final byte TYPE_TRUE_OR_FALSE =  7;
    /** 拍区照片 */
    public static final byte TYPE_IMAGE =  8;
    /** 纯文本填空题 */
    public static final byte TYPE_TEXT_INPUT = 6;

    // 用户音频反馈
    public static final int CMTTYPE_AUDIO =  1;


    public long id;

    /**
     * 题目ID
     */
    public int questionId;

    public int topicId;

    /**
     * 学生ID
     */
    public int studentId;

    /**
     * Declared int while the TYPE_ constants are bytes, so the constants widen on assignment and
     * compare directly.
     */
    public int type;

    public int status;

    public QBQuestionAnswer qbAnswer;

    /**
     * Boxed Integer, so it can be null, unlike the primitive fields, which default to 0.
     */
    public Integer score;
    /**
     * 单页的反馈评语
     */
    public String comment;

    /**
     * 评语类型, 见 CMTTYPE_AUDIO
     */
    public Integer commentType;

    public String commentUrl;

    public String mediaUrl;

    /**
     * 用户作业图片URL
     */
    public String imageUrl;

    /**
     * A primitive long, so an unset time reads 0.
     */
    public long createTime;

    public long judgeTime;

}
