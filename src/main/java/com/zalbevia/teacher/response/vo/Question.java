/*
 * Single question holding its content by type, the student's answer, teacher marks and local
 * working state. resolveQuestionAnswered decides completion from answerType: recorded types need
 * an answer file on disk, click-read needs a selected option, TYPE_SELECTION needs every blank
 * filled, and all other types need a non-null answer. Both fill-blank helpers read
 * fillBlankData.splitResults and each blank's filledCandidateIdx.
 */
package com.zalbevia.teacher.response.vo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Question {

    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_TIMELINE = 2;
    public static final byte TYPE_TEXT= 3;
    public static final byte TYPE_CLICK_READ = 4;
    public static final byte TYPE_SELECTION = 5;
    public static final byte TYPE_QA = 6;
    public static final byte TYPE_FILL_BLANK = 7;
    public static final byte TYPE_TRUE_OR_FALSE = 8;
    public static final byte TYPE_TEXT_INPUT = 9;
    public static final byte TYPE_ARRANGE_SINGLE_QUESTION = 11;
    public static final byte TYPE_MULTI_ANSWER = 12;

    public static final byte CHIVOX_TEXT_TYPE_UNDEFINED = 0;
    public static final byte CHIVOX_TEXT_TYPE_STRING = 1;
    public static final byte CHIVOX_TEXT_TYPE_OBJECT = 2;

    public int id;
    public int topicId;
    public byte type;
    public String foreignText;  // 题目描述文本
    public String analysis; // 题目解析
    public String imageUrl; // 题目图片
    public String audioUrl; // 题目音频
    public TextInputData textInputData;//填空题（支持文本）数据
    public Timeline timeline; // 音频带时间轴
    public ClickReadInfo clickReadInfo; // 点读机信息
    public String mediaUrl; // 多媒体文件
    public FillBlankData fillBlankData; // 填空题数据
    public QAData qaData; // 问答题数据
    public TrueOrFalseData trueOrFalseData; //正误题 数据
    public QuestionSelections questionSelections;

    public String answerExplain; // 题目解析
    public Answer answer;   // 学生做题答案
    public List<Answer> answerList;
    /**
     * resolveQuestionAnswered branches on answerType, not type, so answerType must be set before
     * completion is checked.
     */
    public byte answerType; // 学生做题的类型
    public String answerFilePath; // 本地文件存储路径

    public String localAudioPath; // 作答时候存储本地的音频，和后台无关
    public Map<String, String> iflyWordMap;//讯飞的评测单词id对应英文文本
    public String localTopicImagePath;  //讯飞单句评测，英文单句题目使用，需要截图上传
    public DubConfig dubConfig; //配音配置
    public String crForeignText;//开放性纠正，答案可能有多个（作答时候用）
    public byte status;
    public long createTime;
    public String correctArrangeId;//调整词句队列填充的正确的试题id
    public List<Byte> markTypes; //老师批改列表
    public boolean nativeIsCommented;       //标记是否进行了批改
    public boolean isUnSelected;
    public String nativeText;  //标记填空题(type==7)答案
    public Boolean enableAutoEvaluation;
    public Byte idx;
    public int nativeIndex; // 用于获取当前题目在整个步骤中的顺序

    /**
     * 判断当前题目是否做完
     *
     * @return
     */
    public boolean resolveQuestionAnswered() {
        // A recorded answer counts only while answerFilePath is set and that file still exists;
        // deleting the recording makes the question unanswered again.
        if (answerType == TYPE_AUDIO || answerType == TYPE_TEXT || answerType == TYPE_TIMELINE) {
            if (answerFilePath == null) {
                return false;
            } else {
                File f = new File(answerFilePath);
                if (f.exists()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (answerType == TYPE_CLICK_READ) {
            // questionSelections and its selections list must be non-null. The loop returns true
            // at the first selected option and false for an empty list.
            for (QuestionSelection questionSelection : questionSelections.selections) {
                if (questionSelection.isSelected) {
                    return true;
                }
            }
            return false;
        } else if (answerType == TYPE_SELECTION) {
            // Builds one string per blank, using the candidate text or "" where filledCandidateIdx
            // is -1, and fails if any entry is empty. For example, blanks with indices 0, -1 and 2
            // give ["a", "", "c"] and return false. No blanks give true. fillBlankData must be
            // non-null here.
            List<String> blankStrs = new ArrayList<>();
            List<SplitResult> blankSplitResultList = resolveBlankSplitResults();
            for (SplitResult splitResult : blankSplitResultList) {
                if (splitResult.filledCandidateIdx != -1) {
                    blankStrs.add(fillBlankData.candidates.get(splitResult.filledCandidateIdx));
                } else {
                    blankStrs.add("");
                }
            }
            if (blankStrs.contains("")) {
                return false;
            } else {
                return true;
            }
        } else {
            return answer != null;
        }
    }

    /**
     * 填空题，返回所有空格元素
     *
     * @return
     */
    public List<SplitResult> resolveBlankSplitResults() {
        // Keeps blanks in text order and returns the same SplitResult objects, so setting
        // filledCandidateIdx on them changes this question. fillBlankData and its splitResults
        // must be non-null.
        List<SplitResult> blankSplitResultList = new ArrayList<>();
        for (SplitResult splitResult : fillBlankData.splitResults) {
            if (splitResult.type == SplitResult.TYPE_BLANK) {
                blankSplitResultList.add(splitResult);
            }
        }
        return blankSplitResultList;
    }

    /**
     * 填空题，返回需要填的空元素list，优先返回网络请求回来的，其实没有从answerList获取
     *
     * @return
     */
    public List<String> resolveFillBlankAnswerStrs() {
        // A non-null answer.fillStrs is returned as the same list instance, so editing the result
        // edits the answer.
        if (answer != null && answer.fillStrs != null) {
            return answer.fillStrs;
        } else {
            List<String> answerStrList = new ArrayList<>();
            // Otherwise there is one entry per blank: the chosen candidate, or "" when
            // filledCandidateIdx is negative. For example, [show "I", blank 1, show "to", blank
            // -1] with candidates ["am", "go"] gives ["go", ""].
            for (SplitResult splitResult : fillBlankData.splitResults) {
                if (splitResult.type == SplitResult.TYPE_BLANK) {
                    if (splitResult.filledCandidateIdx < 0) {
                        answerStrList.add("");
                    } else {
                        answerStrList.add(fillBlankData.candidates.get(splitResult.filledCandidateIdx));
                    }
                }
            }
            return answerStrList;
        }
    }
}
