/*
 * Records a learner's answers on Question models and grades them according to the numeric question
 * type. Choices are written into ques.answer; initTextInput and initArrangeData build cached index
 * data once, and doTextInput, doFillBlank and the arrangement grading read it. judgeTopicAnswered
 * checks completeness on a worker thread and reports through the listener on the main thread.
 * judgeQuestionTF grades a single question, and getQuestionRightAnswer builds the text of its
 * correct answer.
 */
package com.zalbevia.teacher.utils;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.ArrangeBlank;
import com.zalbevia.teacher.response.vo.ArrangeSelection;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.QuestionSelection;
import com.zalbevia.teacher.response.vo.SelectionData;
import com.zalbevia.teacher.response.vo.SplitResult;
import com.zalbevia.teacher.response.vo.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TopicUtils {

    /**
     * Receives an empty string when every question is answered, otherwise a message built from the
     * 1-based number of the first unanswered question.
     */
    public interface TopicAnsweredListener {
        void onResult(String msg);
    }

    private static TopicUtils instance;

    /**
     * Creates the instance lazily on first call under the class lock; every other member is
     * static.
     */
    public static TopicUtils GetInstance() {
        if (instance == null) {
            synchronized (TopicUtils.class) {
                if (instance == null) {
                    instance = new TopicUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 做单选题用户选择过程
     */
    public static void doSingleSelection(Question ques, QuestionSelection selection) {
        // The first choice creates the id list. A later choice clears it, so only the latest
        // selection id is kept.
        if (ques.answer.answerSelectionData == null) {
            ques.answer.answerSelectionData = new SelectionData();
            ques.answer.answerSelectionData.selectionIds = new ArrayList<>();

        } else {
            ques.answer.answerSelectionData.selectionIds.clear();
        }
        ques.answer.answerSelectionData.selectionIds.add(selection.id);
    }

    /**
     * 做判断题选择用户过程
     */
    public static void doTrueFalseSelection(Question ques, boolean trueOrFalse) {
        ques.answer.trueOrFalseSelection = trueOrFalse;
    }

    /**
     * 选择填空
     */
    public static void doTextInput(Question ques, int textIdx, String value) {
        // blankPositionMap must exist before it is read below.
        initTextInput(ques);
        if (ques.answer.textInputStrs == null) {
            // One empty string is added per blank so that set() by blank sequence stays in range;
            // for example, three blanks give ["", "", ""].
            ques.answer.textInputStrs = new ArrayList<String>();
            for (Map.Entry<Integer, Integer> entry : ques.textInputData.blankPositionMap.entrySet()) {
                ques.answer.textInputStrs.add("");
            }
        }
        // textIdx is an index into splitResults, and the map turns it into a blank sequence. With
        // splitResults [text, blank, text, blank] the map is {1:0, 3:1}, so textIdx 3 writes the
        // second entry.
        ques.answer.textInputStrs.set(ques.textInputData.blankPositionMap.get(textIdx), value);
    }

    public static void initTextInput(Question ques) {
        // init data
        if (ques.textInputData.blankPositionMap == null) {
            ques.textInputData.blankPositionMap = new HashMap<>();
            int blankSeq = 0;
            for (int i = 0; i < ques.textInputData.splitResults.size(); i++) {
                // type 2: 空白位置
                if (ques.textInputData.splitResults.get(i).type == 2) {
                    ques.textInputData.blankPositionMap.put(i, blankSeq);
                    blankSeq++;
                }
            }
        }
    }

    /**
     * for topic arrange order data
     */
    public static void initArrangeData(Topic topic) {
        // Without shared contents nothing is built, and the first shared content becomes the
        // current one when none is set.
        if (topic.questionSharedContents == null || topic.questionSharedContents.size() == 0) {
            return;
        }
        if (topic.questionSharedContent == null) {
            topic.questionSharedContent = topic.questionSharedContents.get(0);
        }
        // A non-null arrangeBlanks marks the data as already built, so the existing blanks and
        // answers are kept.
        if (topic.questionSharedContent.arrangeData.arrangeBlanks != null) {
            return;
        }
        // One blank is created per selection. Blank positions come from each selection's 1-based
        // correctIdx.
        List<ArrangeBlank> blanks = new ArrayList<>();
        for (int idx = 0; idx < topic.questionSharedContent.arrangeData.arrangeSelections.size(); idx++) {
            blanks.add(new ArrangeBlank());
        }
        // Selections with actionType 1 are given items: their blank becomes type 0 and records the
        // selection's index in givenIndex.
        for (int idx = 0; idx < topic.questionSharedContent.arrangeData.arrangeSelections.size(); idx++) {
            ArrangeSelection selection = topic.questionSharedContent.arrangeData.arrangeSelections.get(idx);
            if (selection.actionType != 1) {
                continue;
            }
            ArrangeBlank blank = blanks.get(selection.correctIdx - 1);
            blank.type = 0;
            blank.givenIndex = idx;
        }
        int questionIdx = 0;
        // Blanks whose type is 1 receive the topic's questions in order; the given blanks were set
        // to 0 above, so they are skipped.
        for (ArrangeBlank blank : blanks) {
            if (blank.type != 1) {
                continue;
            }
            blank.question = topic.questions.get(questionIdx);
            questionIdx++;
        }
        // For each actionType 2 selection, the question at its correct blank gets the selection id
        // as correctArrangeId, which judgeQuestionTF compares against for type 11.
        for (int idx = 0; idx < topic.questionSharedContent.arrangeData.arrangeSelections.size(); idx++) {
            ArrangeSelection selection = topic.questionSharedContent.arrangeData.arrangeSelections.get(idx);
            if (selection.actionType != 2) {
                continue;
            }
            ArrangeBlank blank = blanks.get(selection.correctIdx - 1);
            blank.question.correctArrangeId = selection.id;
        }
        // Assigned last, so the guard above only sees a fully built list.
        topic.questionSharedContent.arrangeData.arrangeBlanks = blanks;
    }

    /**
     * A given selection always counts as filled. Any other selection is filled when it is the
     * first selected id of some question in the topic.
     */
    public static boolean isArrangeSelectionFilled(ArrangeSelection selection, Topic topic) {
        if (selection.actionType == 1) {
            return true;
        }
        for (Question ques : topic.questions) {
            if (ques.answer.answerSelectionData == null || ques.answer.answerSelectionData.selectionIds.size() == 0) {
                continue;
            }
            if (selection.id.equals(ques.answer.answerSelectionData.selectionIds.get(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the selection into the first non-given blank whose question has no selection yet. It
     * stops there, so at most one blank is filled per call, and nothing changes when all blanks
     * are filled.
     */
    public static void doFillBlank(ArrangeSelection selection, Topic topic) {
        for (ArrangeBlank blank : topic.questionSharedContent.arrangeData.arrangeBlanks) {
            if (blank.type == 0) {
                continue;
            }
            Question ques = blank.question;
            if (ques.answer.answerSelectionData == null || ques.answer.answerSelectionData.selectionIds.size() <= 0) {
                ques.answer.answerSelectionData = new SelectionData();
                ques.answer.answerSelectionData.selectionIds = new ArrayList<>();
                ques.answer.answerSelectionData.selectionIds.add(selection.id);
                break;
            }
        }
    }

    public static void judgeTopicAnswered(final Topic topic, final TopicAnsweredListener listener) {
        // Bound to the main looper, so the listener always runs on the main thread, whichever
        // thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = true;
                // The scan stops at the first unanswered question and reports its 1-based number;
                // for example, an unanswered third question passes 3 to the format string.
                for (int i = 0; i < topic.questions.size(); i++) {
                    Question ques = topic.questions.get(i);
                    if (!judgeQuestionAnswered(ques)) {
                        result = false;
                        final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(String.format(Utils.getApp().getString(R.string.te_string_id1668), finalI + 1));
                            }
                        });
                        break;
                    }
                }
                // The empty string is posted only when no question failed, so each call delivers
                // exactly one result.
                if (result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult("");
                        }
                    });
                }
            }
        }).start();

    }


    public static boolean judgeQuestionAnswered(Question ques) {
        // Type 8 is answered once a true/false value is set; type 9 when every text input is
        // non-empty; types 5 and 11 when at least one selection id exists. Other types are left to
        // Question.resolveQuestionAnswered.
        switch (ques.type) {
            case 8: {
                return ques.answer.trueOrFalseSelection != null;
            }
            case 9: {
                // An input list such as ["a", ""] counts as unanswered.
                if (ques.answer.textInputStrs == null || ques.answer.textInputStrs.size() == 0) {
                    return false;
                }
                for (String inputValue : ques.answer.textInputStrs) {
                    if (StringUtils.isEmpty(inputValue)) {
                        return false;
                    }
                }
                return true;
            }
            case 5:
            case 11: {
                return ques.answer.answerSelectionData != null && ques.answer.answerSelectionData.selectionIds != null && ques.answer.answerSelectionData.selectionIds.size() > 0;
            }
            default:
                return ques.resolveQuestionAnswered();
        }
    }

    /**
     * 判断题目是否正确
     */
    public static Boolean judgeQuestionTF(Question ques) {
        // Types other than 5, 7, 8, 9 and 11 return null rather than true or false.
        switch (ques.type) {
            case 5: {
                if (ques.answer.answerSelectionData == null || ques.answer.answerSelectionData.selectionIds == null || ques.answer.answerSelectionData.selectionIds.size() <= 0) {
                    return false;
                }
                // Only the first selected id is checked; it is correct when it matches a selection
                // flagged isAnswer.
                String selectionId = ques.answer.answerSelectionData.selectionIds.get(0);
                for (QuestionSelection selection : ques.questionSelections.selections) {
                    if (selection.isAnswer && selection.id.equals(selectionId)) {
                        return true;
                    }

                }
                return false;
            }
            case 8: {
                if (ques.answer.trueOrFalseSelection != null) {
                    // An unset answer counts as wrong; otherwise the stored correct value is
                    // compared with equals.
                    return ques.trueOrFalseData.correctSelection.equals(ques.answer.trueOrFalseSelection);
                }
                return false;
            }
            case 9: {
                if (ques.answer.textInputStrs == null || ques.answer.textInputStrs.size() <= 0) {
                    return false;
                }
                // idx counts only blank split results. The n-th blank's text is compared, ignoring
                // case, with the n-th input: blanks "Cat" and "dog" with inputs ["cat", "DOG"]
                // grade as correct, and fewer inputs than blanks grade as wrong.
                int idx = 0;
                for (SplitResult result : ques.textInputData.splitResults) {
                    if (result.type != 2) {
                        continue;
                    }
                    if (ques.answer.textInputStrs.size() <= idx) {
                        return false;
                    }
                    String input = ques.answer.textInputStrs.get(idx);
                    if (!result.str.equalsIgnoreCase(input)) {
                        return false;
                    }
                    idx++;
                }
                return true;
            }
            case 7: {
                boolean result = true;
                // Each resolved answer is compared, ignoring case, with the blank split result at
                // the same index; the loop stops at the first mismatch, and an empty answer list
                // leaves the result true.
                for (int i = 0; i < ques.resolveFillBlankAnswerStrs().size(); i++) {
                    String inputStr = ques.resolveFillBlankAnswerStrs().get(i);
                    String rightStr = ques.resolveBlankSplitResults().get(i).str;
                    if (!inputStr.equalsIgnoreCase(rightStr)) {
                        result = false;
                        break;
                    }
                }
                return result;
            }
            case 11: {
                if (ques.answer.answerSelectionData == null || ques.answer.answerSelectionData.selectionIds == null || ques.answer.answerSelectionData.selectionIds.size() <= 0) {
                    return false;
                }
                String selectionId = ques.answer.answerSelectionData.selectionIds.get(0);
                // Correct when the first selected id equals the correctArrangeId set by
                // initArrangeData.
                return selectionId.equals(ques.correctArrangeId);
            }
        }
        return null;
    }


    /**
     * 获取题目的正确答案
     */
    public static String getQuestionRightAnswer(Question ques) {
        switch (ques.type) {
            case 5: {
                String answer = "";
                // The first selection flagged isAnswer is turned into a letter from its index: 0
                // gives "A" (65) and 2 gives "C". With no flagged selection the result is "".
                for (int index = 0; index < ques.questionSelections.selections.size(); index++) {
                    if (ques.questionSelections.selections.get(index).isAnswer) {
                        answer = String.valueOf((char) (index + 65));
                        break;
                    }
                }
                return answer;
            }

            case 7: {
                StringBuilder stringBuilder = new StringBuilder();
                // All split results, text and blank alike, are joined; blanks hold the expected
                // word, so the result is the full sentence with the answers in place.
                for (SplitResult result : ques.fillBlankData.splitResults) {
                    stringBuilder.append(result.str);
                }
                return stringBuilder.toString();
            }

            case 9: {
                StringBuilder stringBuilder = new StringBuilder();
                for (SplitResult result : ques.textInputData.splitResults) {
                    stringBuilder.append(result.str);
                }
                return stringBuilder.toString();
            }

            // Other types have no answer text here and return an empty string.
            default: {
                return "";
            }
        }
    }


}
