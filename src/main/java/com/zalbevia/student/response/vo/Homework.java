package com.zalbevia.student.response.vo;

import com.zalbevia.student.response.vo.qb_question.structures.QBQuestionPackage;

import java.util.ArrayList;
import java.util.List;

public class Homework {

    /**
     * Values for the type field. The numbering skips 2, so a stored 2 matches none of these
     * constants, and TYPE_FOREIGN at 100 sits apart from the run 1 to 22.
     */
    public static final byte TYPE_IMAGE_HORIZONTAL_READ = 1;        //横向阅读
    public static final byte TYPE_IMAGE_RECORD_VIDEO = 3;       //配音作品
    public static final byte TYPE_DUB_MERGE = 4;        //合成作品
    public static final byte TYPE_VIDEO_RECORD_VIDEO = 5;        // 视频录音
    public static final byte TYPE_CLICK_READ = 6;          // 单词跟读 / ai点读
    public static final byte TYPE_CHILDREN_SONG_VIDEO = 7;          // 少儿歌曲-视频跟唱
    public static final byte TYPE_CHILDREN_SONG_AUDIO = 8;          // 少儿歌曲-音频跟唱
    public static final byte TYPE_TEXT_READ = 9;          // 文字阅读探究
    public static final byte TYPE_IMAGE_VERTICAL_READ = 10;          // 图片纵向阅读
    public static final byte TYPE_MIX_EXERCISE = 11;                //混合小练
    public static final byte TYPE_CUSTOM_WEB = 12;                  // 自定义webview页面
    public static final byte TYPE_MICRO_LESSON = 13;                  // 微课
    public static final byte TYPE_QB_QUESTION_PACKAGE = 14;   // 新的题库模式（题集）
    public static final byte TYPE_BEFORE_LESSON = 15;         // 课前诊断
    public static final byte TYPE_QB_EXERCISE = 16;         // 题库练习（不支持排行榜）
    public static final byte TYPE_KET_PRACTICE = 17;         // KET作业模式（不支持排行榜）
    public static final byte TYPE_KET_SYNTHESIZE = 18;         // KET综合作业（不支持排行榜）
    public static final byte TYPE_MICRO_LESSON_V2 = 19;     // 新微课
    public static final byte TYPE_MIX_CONTENT = 20;     // 融合内容模式
    public static final byte TYPE_EXAM = 21;            // 考试
    public static final byte TYPE_RN_TRAIN_EAR = 22;            // rn-评测

    public static final byte TYPE_FOREIGN = 100;            //外框类型

    /**
     * Values for the mode field. 7, 10, 11 and 13 have no constant, and MODE_ARENA at 101 lies
     * outside the run of the others.
     */
    public static final byte MODE_LISTEN = 1;
    public static final byte MODE_READ = 2;
    public static final byte MODE_PRACTICE = 3;
    public static final byte MODE_EXAM = 4;
    public static final byte MODE_RECORD_VIDEO = 5;
    public static final byte MODE_TAKE_LESSON = 6;
    public static final byte MODE_QB_INTERACTION_VIDEO = 8;     // 题库互动视频
    public static final byte MODE_CUSTOMIZED_PRACTICE = 9;     // 课后定制-课程
    public static final byte MODE_ARENA = 101;                  // 竞技场
    public static final byte MODE_MIX_CUSTOMIZED_PRACTICE = 12;     // 混合定制练习
    public static final byte MODE_MO_ER_DUO = 14;    // 【c端】【不用】摩耳多-互动视频

    /**
     * Values for status. STATUS_DELETED is -1, which fits a byte directly, so comparisons against
     * the byte field need no cast.
     */
    public static final byte STATUS_DELETED = -1;
    public static final byte STATUS_NORMAL = 1;

    /**
     * Values for studentScoreShowType, which defaults to showing the actual score.
     */
    public static final byte STUDENT_SCORE_SHOW_TYPE_ACTUAL_SCORE = 1;
    public static final byte STUDENT_SCORE_SHOW_TYPE_COMMENT = 2;

    public int id;
    public int topicId;
    public int lessonId;
    public String info;
    public String hwDesc;
    public long createTime;
    /**
     * Boxed, so unlike the int id fields it can be null when no order is supplied.
     */
    public Integer idx;// 顺序
    public byte type;
    public byte mode;

    public boolean canBeAnswered;//true: current hw-block can be played
    public byte status;

    public byte originType;
    /**
     * The thresholds and the four score-map values are boxed Doubles, so each can be null
     * independently.
     */
    public Double iflyGoodThreshold;
    public Double iflyExcellentThreshold;
    public Double iflyScoreMapX1;
    public Double iflyScoreMapX2;
    public Double iflyScoreMapY1;
    public Double iflyScoreMapY2;
    public boolean hasModified;
    /**
     * Boxed, so it has three states: null, true and false.
     */
    public Boolean enableAutoEvaluation;        // 是否启用自动评测，目前仅图片竖向阅读有这字段可以选择
    /**
     * Takes one of the SUGGEST_SCORE_CALC_TYPE_* values declared below. Left unset it is 0, which
     * matches neither.
     */
    public byte suggestScoreCalcType;
    public byte studentScoreShowType = STUDENT_SCORE_SHOW_TYPE_ACTUAL_SCORE;
    public List<Integer> studentScoreCommentThresholds;
    public Integer listenRepeatTimes;


    public String coverUrl;
    public String creditName;
    public HwConfig hwConfig;
    /**
     * When null, every isCopyrightOf* method returns true.
     */
    public CrConfig crConfig;
    public Integer bookId;
    public Integer gradeId;
    public List<MediaData> audioDescDataList;
    public MediaData audioDescData;
    public QBQuestionPackage qbQuestionPackage;
    public String lessonAudioUrl;//课后定制作业课程audio地址
    public String lessonLyricsUrl;//课后定制作业课程歌词地址


    /**
     * The type and mode inside a HwTypeAndMode are boxed Bytes, so they can be null even though
     * this object's own type and mode are primitive.
     */
    public HwTypeAndMode curTypeAndMode;
    public HwTypeAndMode gotoModeTypeAndMode;//描述need show 弹窗
    public ArrayList<Topic> topics;

    public List<Byte> shareEntranceTypeList; // 结果页中有权限显示的分享入口Share.LOCATION_*

    /**
     * Values for suggestScoreCalcType.
     */
    public static final byte SUGGEST_SCORE_CALC_TYPE_SENTENCE = 1;
    public static final byte SUGGEST_SCORE_CALC_TYPE_WORD_AVG = 2;

    /**
     * Returns false at the first failing check, in the order image, then text. Audio decides the
     * result only when both pass. Example: with crConfig null the result is true; with
     * textShowType 2 and the other fields 1 it is false, and audio is never read.
     */
    public boolean isCopyright() {
        if (!isCopyrightOfImage()) {
            return false;
        }
        if (!isCopyrightOfText()) {
            return false;
        }
        return isCopyrightOfAudio();
    }

    /**
     * isCopyright does not consult this check, so a cover restriction has to be checked
     * separately.
     */
    public boolean isCopyrightOfCover() {
        return crConfig == null || crConfig.coverShowType == 1;
    }

    public boolean isCopyrightOfImage() {
        return crConfig == null || crConfig.imageShowType == 1;
    }

    public boolean isCopyrightOfText() {
        return crConfig == null || crConfig.textShowType == 1;
    }

    public boolean isCopyrightOfAudio() {
        return crConfig == null || crConfig.audioShowType == 1;
    }
}
