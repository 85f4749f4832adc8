/*
 * Carries one homework record: identity, type and mode codes, book and grade links, topics,
 * question-package and media data, scoring settings and nested configs. The four isCopyrightOf*
 * checks each read one show type from crConfig, and isCopyright chains them into one yes or no for
 * the whole record. A missing crConfig counts as allowed for every part.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.manager.vo.BookSelectResult;
import com.zalbevia.teacher.response.vo.qb_question.structures.QBQuestionPackage;

import java.util.ArrayList;
import java.util.List;

public class Homework {

    public final static byte STATUS_NORMAL = 1;
    public final static byte STATUS_DELETED = -1;

    /**
     * Mode and type codes form separate families whose values overlap; 9 is both
     * MODE_CUSTOMIZED_PRACTICE and TYPE_TEXT_READ. A constant therefore names a kind only when it
     * is matched against its own field, mode or type. Every code must fit the byte range -128 to
     * 127, and MODE_ARENA at 101 already sits near the top.
     */
    public final static byte MODE_LISTEN = 1;
    public final static byte MODE_READ = 2;
    public final static byte MODE_PRACTICE = 3;
    public final static byte MODE_EXAM = 4;

    public final static byte MODE_RECORD_VIDEO = 5;
    public final static byte MODE_TAKE_LESSON = 6;

    public final static byte MODE_BEFORE_LESSON = 7;
    public final static byte MODE_QB_INTERACTION_VIDEO = 8; // 主题课
    public final static byte MODE_CUSTOMIZED_PRACTICE = 9; // 自定义练习
    public final static byte TYPE_TEXT_READ = 9; // 文章朗读
    public final static byte TYPE_IMAGE_VERTICAL_READ = 10; // 图片竖版朗读
    public final static byte TYPE_MIX_EXERCISE = 11; // 混合设置
    public final static byte MODE_MIX_CUSTOMIZED_PRACTICE = 12; // 混合自定义练习

    public final static byte TYPE_IMAGE_RECORD_VIDEO = 3; // 图片录视频
    public final static byte MODE_MIX_TRAIN_EAR = 13; // 混合听音练习
    public final static byte TYPE_RN_TRAIN_EAR = 22; // Rn听音练习

    public final static byte TYPE_VIDEO_RECORD_VIDEO = 5; // 视频录视频
    public final static byte TYPE_CLICK_READ = 6; // 点读功能
    public final static byte TYPE_IMAGE_HORIZONTAL_READ = 1; // 图片横版朗读

    public final static byte TYPE_HOMEWORK = 1;
    public final static byte TYPE_EXAM = 21;

    public final static byte TYPE_DUB_MERGE = 4; // 视频混合

    public final static byte TYPE_CHILDREN_SONG_VIDEO = 7; // 儿歌

    public final static byte TYPE_CHILDREN_SONG_AUDIO = 8; // 儿歌

    public final static byte TYPE_MICRO_LESSON = 13; // 微课
    public final static byte TYPE_MICRO_LESSON_V2 = 19; // 微课2.0

    public final static byte TYPE_BEFORE_LESSON = 15; // 课前预习

    public final static byte TYPE_QB_EXERCISE = 16; // 刻意练习

    public final static byte TYPE_KET_PRACTICE = 17; // KET正常练习
    public final static byte TYPE_KET_SYNTHESIZE = 18; // KET综合短文

    public final static byte TYPE_QB_QUESTION_PACKAGE = 14;

    public final static byte MODE_ARENA = 101;

    public final static byte TYPE_FOREIGN = 100;

    public final static byte TYPE_MIX_CONTENT = 20; //混合内容设置

    public int id;
    public byte type;
    public String coverUrl;
    public String info;
    public long createTime;
    public byte mode;
    public byte status;
    public String hwDesc;
    /**
     * gradeId and bookId are boxed and can be null, unlike id, type and mode, which default to 0.
     */
    public Integer gradeId;
    public Integer bookId;
    public String bookName;

    // 是否可以进行主界面作答
    public boolean canBeAnswered;

    //题目列表
    public ArrayList<Topic> topics;

    public boolean hasModified;


    public int nativePublishType;
    /**
     * questionBankQuestionCount is boxed and can be null, while nativePublishType defaults to 0.
     */
    public Integer questionBankQuestionCount;
    public BookSelectResult nativeBookSelectResult;

    public QBQuestionPackage qbQuestionPackage;

    public MediaData audioDescData;
    public List<MediaData> audioDescDataList;

    public Integer listenRepeatTimes;

    public CrConfig crConfig;

    /**
     * The four score-map coordinates and the two thresholds below are boxed Doubles, so each can
     * be null independently of the others.
     */
    public Double iflyScoreMapX1;
    public Double iflyScoreMapX2;
    public Double iflyScoreMapY1;
    public Double iflyScoreMapY2;

    public Double iflyGoodThreshold;
    public Double iflyExcellentThreshold;

    //  Teacher的配置项
    public Boolean enableAutoEvaluation;

    public HwConfig hwConfig;

    public byte originType;

    public List<Byte> shareEntranceTypeList;

    /**
     * 判断整个作业是否版权
     * @return 返回false时，表示有不支持显示的内容类型
     */
    public boolean isCopyright(){
        // Checks run in the order cover, image, text, audio and stop at the first part whose show
        // type is not 1. For example, coverShowType 1 with imageShowType 2 returns false without
        // reading text or audio.
        if (!isCopyrightOfCover()){
            return false;
        }
        if (!isCopyrightOfImage()){
            return false;
        }
        if (!isCopyrightOfText()){
            return false;
        }
        if (!isCopyrightOfAudio()){
            return false;
        }
        return true;
    }

    /**
     * Each isCopyrightOf* check returns true when crConfig is null. Otherwise it returns true only
     * when its show type is exactly 1, so any other value, including 0, yields false.
     */
    public boolean isCopyrightOfCover(){
        if (this.crConfig == null) return true;
        return this.crConfig.coverShowType == 1;
    }

    public boolean isCopyrightOfImage(){
        if (this.crConfig == null) return true;
        return this.crConfig.imageShowType == 1;
    }

    public boolean isCopyrightOfText(){
        if (this.crConfig == null) return true;
        return this.crConfig.textShowType == 1;
    }

    public boolean isCopyrightOfAudio(){
        if (this.crConfig == null) return true;
        return this.crConfig.audioShowType == 1;
    }
}
