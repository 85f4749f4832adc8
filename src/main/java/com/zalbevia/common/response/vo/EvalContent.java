package com.zalbevia.common.response.vo;

import java.util.Map;

/**
 * Evaluation request shared by all backends. Each backend reads only its own prefixed fields. The
 * KEY_* names look like extraData keys.
 */
public class EvalContent {

    public static String KEY_QUESTION_ID = "questionId";
    public static String KEY_QB_QUESTION_ID = "questionBankQuestionId";
    public static String KEY_STUDENT_HW_ID = "studentHwId";
    public static String KEY_SCORE = "score";

    /*
    *  试题ID
    * */
    public Long questionId;

    /*
    *  作业ID
    * */
    public Long studentHomeworkId;

    /*
    *  试题集ID
    * */
    public Long bookId;

    /*
     * 其他扩展数据
     * */
    public Map<String, String> extraData;

    /*
    * 服务商 - 讯飞 (eval服务)
    * 评测内容
    * iflyEvaluatorStr 朗读句子
    * iflyIseCategory read_sentence
    * */
    public String iflyEvaluatorStr;
    public String iflyIseCategory;

    /*
    * 服务商 - 驰声
    * 评测内容
    * chivoxRefText 评测文本
    * chivoxCoreType 评测类型
    * chivoxTextMode 文本模式
    * */
    public Object chivoxRefText;
    public String chivoxCoreType;
    public Integer chivoxTextMode;

    /*
    * 服务商 - 腾讯云
    * 评测内容
    * qcloudEvalMode 评测模式
    * qcloudTextMode 文本模式
    * qcloudRefText 评测内容
    */
    public String qcloudRefText;
    /**
     * RecordEvalManager rejects value 2 in qcloud mode.
     */
    public int qcloudEvalMode;
    public int qcloudTextMode;

    public Map<String, String> wordMap;
}
