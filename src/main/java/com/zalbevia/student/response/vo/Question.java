/*
 * Holds one homework question: its content, the student's answer state and the rules for picking
 * an evaluation type. resolveQuestionAnswered branches on answerType, and for fill-in-blank
 * questions it uses resolveBlankSplitResults, which keeps only the blank segments of
 * fillBlankData.splitResults. resolveRealEvalType is the entry point for evaluation: it checks
 * enableAutoEvaluation and canActuallyUseKDXF, then calls resolveUseAbleEvalTypes, which reads and
 * adds to the shared forbiddenEvalTypes set. The HwConfig these take can come from
 * resolveHwConfig, which reads the current homework through HomeworkManager.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.common.response.vo.EvalContent;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import com.zalbevia.teacher.response.vo.Timeline;

public class Question {
    public static final byte CHIVOX_TEXT_TYPE_UNDEFINED = 0;
    public static final byte CHIVOX_TEXT_TYPE_STRING = 1;
    public static final byte CHIVOX_TEXT_TYPE_OBJECT = 2;

    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_TIMELINE = 2;
    public static final byte TYPE_TEXT = 3;
    public static final byte TYPE_CLICK_READ = 4;
    public static final byte TYPE_SELECTION = 5;
    public static final byte TYPE_QA = 6;
    public static final byte TYPE_FILL_BLANK = 7;
    public static final byte TYPE_TRUE_OR_FALSE = 8;
    public static final byte TYPE_TEXT_INPUT = 9;
    public static final byte TYPE_ARRANGE_SINGLE_QUESTION = 11;
    public static final byte TYPE_MULTI_ANSWER = 12;

    public int id;
    public int topicId;
    public Byte idx;
    public byte type;
    public String evalText;
    public String foreignText;
    public String localAudioPath;
    public String imageUrl;
    public String audioUrl;
    public String crForeignText;
    public String answerTempFilePath;
    public String answerFilePath;
    public String answerWavFilePath;
    public Map<String,String> iflyWordMap;
    public QuestionSelections questionSelections;
    public byte status;
    public String answerExplain;
    public String nativeText;
    public int nativeEvalFailTimes;
    public Integer nativeIndex;
    public boolean nativeForceAnswered;

    public boolean isCopyrightOfText;

    public byte answerType;//1、2、3: answerFilePath, 4: 选择, 5: 填空, 其他: answer
    public Answer answer;
    public int evalTimeLimit;
    public long createTime;
    public EvalContent evalContent;
    public String correctArrangeId;
    public List<Answer> answerList;
    public List<Answer> localAnswerList;
    public Integer sharedContentId;
    public byte nativeEvalType;

    public ClickReadInfo clickReadInfo;
    public QAData qaData;
    public DubConfig dubConfig;
    public TextInputData textInputData;
    public FillBlankData fillBlankData;
    public TrueOrFalseData trueOrFalseData;
    public Timeline timeline;
    public List<Byte> markTypes;
    public Boolean enableAutoEvaluation;
    public boolean evaluationNeedVIP;
    public boolean hasRecordEvalSuccessSwitch;

    public boolean canUseKDXF = true;
    /**
     * resolveRealEvalType returns 0 whenever this is false, before it looks at any eval type.
     */
    public boolean canActuallyUseKDXF = true;

    /**
     * Raised by one on every resolveRealEvalType call, whatever that call returns.
     */
    private int totalEvalStartCount;


    /**
     * Answered means: for types 1 to 3, the recorded file exists; for 4, a selection is selected;
     * for 5, every blank has a candidate; for any other type, answer is non-null.
     */
    public boolean resolveQuestionAnswered() {
        if (answerType == 1 || answerType == 3 || answerType == 2) {
            if (answerFilePath == null) {
                return false;
            }
            // Checked on disk, so a path whose file has been removed counts as unanswered.
            return new File(answerFilePath).exists();
        }
        if (answerType == 4) {
            // Stops at the first selected option; an empty selections list gives false.
            for (QuestionSelection selection : questionSelections.selections) {
                if (selection.isSelected) {
                    return true;
                }
            }
            return false;
        }
        if (answerType == 5) {
            //每个空都已填写才算作答
            List<String> fillStrs = new ArrayList<>();
            // Example: blanks filled with candidates 0, -1 and 2 give [c0, "", c2], so the ""
            // makes the result false; a question with no blanks gives an empty list and true.
            for (SplitResult splitResult : resolveBlankSplitResults()) {
                if (splitResult.filledCandidateIdx != -1) {
                    fillStrs.add(fillBlankData.candidates.get(splitResult.filledCandidateIdx));
                } else {
                    fillStrs.add("");
                }
            }
            return !fillStrs.contains("");
        }
        return answer != null;
    }

    /**
     * Returns the blank segments in their original order, skipping TYPE_SHOW ones, as a new list
     * each call.
     */
    public List<SplitResult> resolveBlankSplitResults() {
        List<SplitResult> blankSplitResults = new ArrayList<>();
        for (SplitResult splitResult : fillBlankData.splitResults) {
            if (splitResult.type == SplitResult.TYPE_BLANK) {
                blankSplitResults.add(splitResult);
            }
        }
        return blankSplitResults;
    }

    public List<String> resolveFillBlankAnswerStrs() {
        // A saved answer's fillStrs win over the in-progress picks; that list itself is returned,
        // so changing it changes the answer.
        if (answer != null && answer.fillStrs != null) {
            return answer.fillStrs;
        }
        List<String> fillStrs = new ArrayList<>();
        for (SplitResult splitResult : fillBlankData.splitResults) {
            if (splitResult.type == SplitResult.TYPE_BLANK) {
                // An unfilled blank (index -1 by default) adds "" so the list keeps one entry per
                // blank, in position.
                if (splitResult.filledCandidateIdx < 0) {
                    fillStrs.add("");
                } else {
                    fillStrs.add(fillBlankData.candidates.get(splitResult.filledCandidateIdx));
                }
            }
        }
        return fillStrs;
    }

    //强制禁止用某种方式评测， 即使作业是用这个方式判定
    public byte resolveRealEvalType(HwConfig hwConfig) {
        // The counter rises before any check, so calls that end up returning 0 are counted too.
        totalEvalStartCount++;
        // enableAutoEvaluation is a Boolean, and a null counts as disabled.
        if (Boolean.TRUE.equals(enableAutoEvaluation)) {
            if (!canActuallyUseKDXF) {
                return 0;
            }

            // Example: evalType 3, fallbacks [1, 2] and qcloudEvalMode 2 forbid 3, leave [1, 2],
            // and so return 1.
            List<Byte> useAbleEvalTypes = resolveUseAbleEvalTypes(hwConfig);
            if (useAbleEvalTypes.contains(hwConfig.evalType)) {
                return hwConfig.evalType;
            }

            // 0 is returned when every candidate type is forbidden.
            return useAbleEvalTypes.isEmpty() ? 0 : useAbleEvalTypes.get(0);
        } else {
            return 0;
        }
    }



    /**
     * Candidates are evalType first, then fallbackEvalTypes in order, minus any in
     * forbiddenEvalTypes; a type listed twice stays twice.
     */
    public List<Byte> resolveUseAbleEvalTypes(HwConfig hwConfig) {
        // The added 3 stays in the shared set, so later calls on this object keep excluding it
        // even if evalContent changes.
        if (evalContent != null && evalContent.qcloudEvalMode == 2) {
            //屏蔽该评测方式
            forbiddenEvalTypes.add((byte) 3);
        }

        List<Byte> useAbleEvalTypes = new ArrayList<>();
        List<Byte> syntheticFallbackEvalTypes = new ArrayList<>();
        if (!DataUtils.isListEmpty(hwConfig.fallbackEvalTypes)) {
            syntheticFallbackEvalTypes.addAll(hwConfig.fallbackEvalTypes);
        }
        // Put at index 0 so the configured type is tried before any fallback.
        syntheticFallbackEvalTypes.add(0, hwConfig.evalType);
        for (Byte evalType : syntheticFallbackEvalTypes) {
            if (!forbiddenEvalTypes.contains(evalType)) {
                useAbleEvalTypes.add(evalType);
            }
        }

        return useAbleEvalTypes;
    }

    /**
     * Never returns null: with no hwConfig on the current homework, a default HwConfig is
     * returned.
     */
    public HwConfig resolveHwConfig() {
        HwConfig hwConfig = HomeworkManager.GetInstance().getHomework().hwConfig;
        return hwConfig == null ? new HwConfig() : hwConfig;
    }

    /**
     * Shared by resolveUseAbleEvalTypes, which both filters by it and adds to it; other code can
     * add types here too.
     */
    public HashSet<Byte> forbiddenEvalTypes = new HashSet<>();
}
