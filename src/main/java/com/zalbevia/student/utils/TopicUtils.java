/*
 * Records and checks student answers to quiz questions grouped into topics. Setter methods write
 * the chosen option, true/false value or typed text into question.answer. Two init methods first
 * derive lookup data from the parsed content, and the judge methods then read that answer state to
 * report completeness and correctness. Question kinds are told apart by integer codes: 5 single
 * selection, 7 fill blank, 8 true/false, 9 text input, 11 group arrange. For arrange topics,
 * initArrangeData must run before doFillBlank and before type 11 can be judged, because it builds
 * the blanks and sets each question's correctArrangeId.
 */
package com.zalbevia.student.utils;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.ArrangeBlank;
import com.zalbevia.student.response.vo.ArrangeSelection;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.teacher.response.vo.SelectionData;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.student.response.vo.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TopicUtils {
    private static TopicUtils instance;

    /**
     * Lazily creates one shared instance with double-checked locking; the helpers below are static
     * and need no instance.
     */
    public static TopicUtils GetInstance(){
        if(instance==null){
            synchronized (TopicUtils.class){
                if(instance==null){
                    instance = new TopicUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Receives an empty string when every question is answered, otherwise a message naming the
     * first unanswered question.
     */
    public interface TopicAnsweredListener{
        void onResult(java.lang.String message);
    }

    /**
     * Replaces any previous choice, so selectionIds holds exactly the one chosen id afterwards; an
     * existing answerSelectionData is expected to already carry a non-null list.
     */
    public static void doSingleSelection(Question question, QuestionSelection questionSelection){
        if(question.answer.answerSelectionData==null){
            question.answer.answerSelectionData = new SelectionData();
            question.answer.answerSelectionData.selectionIds = new ArrayList <>();
        }else{
            question.answer.answerSelectionData.selectionIds.clear();
        }
        question.answer.answerSelectionData.selectionIds.add(questionSelection.id);
    }

    public static void doTrueFalseSelection(Question question, boolean tf){
        question.answer.trueOrFalseSelection = tf;
    }

    /**
     * index is a position in textInputData.splitResults, not a blank number, and must point at a
     * blank, otherwise the map lookup yields null and unboxing throws. On first use the answer
     * list gets one empty string per blank, so set() has a slot.
     */
    public static void doTextInput(Question question, int index, String inputStr){

        initTextInput(question);

        if(question.answer.textInputStrs==null){
            question.answer.textInputStrs = new ArrayList <>();
            for(Map.Entry<Integer, Integer> e : question.textInputData.blankPositionMap.entrySet()){
                question.answer.textInputStrs.add("");
            }
        }
        //pos = 0,1,2,3 blank count = 0,1,2,3
        //pos 1 3 5 7
        question.answer.textInputStrs.set(question.textInputData.blankPositionMap.get(index), inputStr);
    }

    /**
     * Builds blankPositionMap once, mapping each blank's split index to its ordinal, so splits
     * [text, blank, text, blank] give {1→0, 3→1}; later calls keep the cached map.
     */
    public static void initTextInput(Question question){
        if(question.textInputData.blankPositionMap == null){
            question.textInputData.blankPositionMap = new HashMap <>();
            int blankCount = 0;
            for(int i=0; i<question.textInputData.splitResults.size();i++){
                SplitResult r = question.textInputData.splitResults.get(i);
                // type 2 is a blank
                if(r.type == SplitResult.TYPE_BLANK){
                    question.textInputData.blankPositionMap.put(i, blankCount);
                    blankCount++;
                }
            }
        }
    }

    /**
     * Turns the shared arrange content into one ArrangeBlank per selection, marks pre-filled
     * blanks, gives the remaining blanks their questions, and records each question's correct
     * selection id.
     */
    public static void initArrangeData(Topic topic){

        if(null == topic.questionSharedContents || topic.questionSharedContents.size()==0){
            return;
        }

        // Falls back to the first shared content when none is chosen yet.
        if(topic.questionSharedContent == null){
            topic.questionSharedContent = topic.questionSharedContents.get(0);
        }

        if(topic.questionSharedContent.arrangeData.arrangeBlanks != null){ //already parsed
            return;
        }
        List<ArrangeBlank> arrangeBlanks = new ArrayList <>();

        for(int i = 0;i<topic.questionSharedContent.arrangeData.arrangeSelections.size();i++){
            arrangeBlanks.add(new ArrangeBlank());
        }

        // actionType 1: answer already given, the blank becomes a normal one
        for(int i=0;i<topic.questionSharedContent.arrangeData.arrangeSelections.size();i++){
            ArrangeSelection arrangeSelection = topic.questionSharedContent.arrangeData.arrangeSelections.get(i);
            if(arrangeSelection.actionType == 1){
                // correctIdx is 1-based, so a given selection with correctIdx 3 fills
                // arrangeBlanks.get(2), and its own selection index is kept as givenIndex.
                ArrangeBlank arrangeBlank = arrangeBlanks.get(arrangeSelection.correctIdx - 1);
                arrangeBlank.type = 0;
                arrangeBlank.givenIndex = i;
            }
        }

        int qCount = 0;
        // Blanks of type 1 take questions from topic.questions in list order, so the nth such
        // blank pairs with the nth question, and there must be at least as many questions as those
        // blanks.
        for(ArrangeBlank arrangeBlank : arrangeBlanks){
            if(arrangeBlank.type == 1){
                arrangeBlank.question = topic.questions.get(qCount);
                qCount++;
            }
        }

        //find correct idx;
        for(int i=0;i<topic.questionSharedContent.arrangeData.arrangeSelections.size();i++){
            ArrangeSelection arrangeSelection = topic.questionSharedContent.arrangeData.arrangeSelections.get(i);
            if(arrangeSelection.actionType == 2){
                // correctIdx of an actionType 2 selection must point at a type 1 blank, since only
                // those hold a question.
                ArrangeBlank arrangeBlank = arrangeBlanks.get(arrangeSelection.correctIdx - 1);
                Question question = arrangeBlank.question;
                question.correctArrangeId = arrangeSelection.id;
            }
        }

        // Assigned last, so the early-return check above treats only fully built data as parsed.
        topic.questionSharedContent.arrangeData.arrangeBlanks=arrangeBlanks;
    }

    /**
     * A selection counts as placed if it is pre-filled (actionType 1) or if it is the first chosen
     * id of any question's answer.
     */
    public static boolean isArrangeSelectionFilled(ArrangeSelection arrangeSelection, Topic topic){
        boolean filled = false;
        if(arrangeSelection.actionType == 1){
            return true;
        }
        for(Question question : topic.questions){
            if(question.answer.answerSelectionData!=null
                    && question.answer.answerSelectionData.selectionIds.size()!=0
                    && arrangeSelection.id.equals(question.answer.answerSelectionData.selectionIds.get(0))){
                filled = true;
                break;
            }
        }
        return filled;
    }

    /**
     * Puts the selection into the first open blank whose question has no answer yet and stops
     * there; given blanks are skipped, and if every blank is answered nothing changes.
     */
    public static void doFillBlank(ArrangeSelection arrangeSelection, Topic topic){
        for(ArrangeBlank arrangeBlank : topic.questionSharedContent.arrangeData.arrangeBlanks){
            if(arrangeBlank.type == 0){
                continue;
            }
            Question question = arrangeBlank.question;
            if(question.answer.answerSelectionData == null || question.answer.answerSelectionData.selectionIds.size()<=0){
                question.answer.answerSelectionData = new SelectionData();
                question.answer.answerSelectionData.selectionIds = new ArrayList <>();
                question.answer.answerSelectionData.selectionIds.add(arrangeSelection.id);
                break;
            }
        }
    }

    /**
     * Scans on a new thread and posts the result to the main looper, so the listener runs on the
     * main thread exactly once. It gets the 1-based number of the first unanswered question, or an
     * empty string when all are answered.
     */
    public static void judgeTopicAnswered(final Topic topic, final TopicAnsweredListener topicAnsweredListener){
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean answered = true;
                for(int i = 0; i < topic.questions.size(); i++){
                    Question question = topic.questions.get(i);
                    if(!judgeQuestionAnswered(question)){
                        // Copied into an effectively final local for the inner class; the third
                        // question (i = 2) is reported as 3.
                        int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                topicAnsweredListener.onResult(String.format(Utils.getApp().getString(R.string.st_string_id1564), finalI + 1));
                            }
                        });
                        answered = false;
                        break;
                    }
                }
                if(answered){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            topicAnsweredListener.onResult("");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Answered means something usable was entered, not that it is right: every text blank must be
     * non-blank, a selection type needs at least one id, true/false needs a non-null choice, and
     * other types ask the question itself.
     */
    public static boolean judgeQuestionAnswered(Question question){
        switch (question.type){
            case 9: // text input
                if(question.answer.textInputStrs == null || question.answer.textInputStrs.size() == 0){
                    return false;
                }
                for(String str : question.answer.textInputStrs){
                    if(StringUtils.isBlank(str)){
                        return false;
                    }
                }
                return true;
            case 5: // single selection
            case 11: // group arrange
                return question.answer.answerSelectionData != null && question.answer.answerSelectionData.selectionIds != null && question.answer.answerSelectionData.selectionIds.size()>0;
            case 8: // true/false question
                return question.answer.trueOrFalseSelection != null;
            default:
                return question.resolveQuestionAnswered();
        }
    }

    /**
     * Builds the displayable right answer. For fill-blank and text-input types, joining all split
     * pieces gives the full sentence with its blanks filled. For single selection it is the letter
     * of the first option marked isAnswer, so index 2 gives "C". Other types, or no marked option,
     * yield an empty string.
     */
    public static String getQuestionRightAnswer(Question question){
        String rightAnswer = "";
        StringBuilder sb = new StringBuilder();
        switch (question.type){
            case 7: // fill blank
                for (SplitResult splitResult : question.fillBlankData.splitResults) {
                    sb.append(splitResult.str);
                }
                rightAnswer = sb.toString();
                break;
            case 9: // text input
                for (SplitResult splitResult : question.textInputData.splitResults) {
                    sb.append(splitResult.str);
                }
                rightAnswer = sb.toString();
                break;
            case 5: // single selection
                for(int i=0; i<question.questionSelections.selections.size(); i++){
                    if(question.questionSelections.selections.get(i).isAnswer){
                        rightAnswer = String.valueOf((char)(i + 'A'));
                        break;
                    }
                }
                break;
        }
        return rightAnswer;
    }

    /**
     * Returns true or false for the five known types and null for any other, keeping "wrong" apart
     * from "not judged here"; an unanswered known type counts as false.
     */
    public static Boolean judgeQuestionTF(Question question){

        switch (question.type){
            case 5: // single selection
                if(null ==question.answer.answerSelectionData
                        || question.answer.answerSelectionData.selectionIds==null
                        || question.answer.answerSelectionData.selectionIds.size()<=0){
                        return false;
                }
                String selectionId = question.answer.answerSelectionData.selectionIds.get(0);
                // Correct if the first chosen id matches the id of any option flagged isAnswer.
                for(QuestionSelection questionSelection : question.questionSelections.selections){
                    if(questionSelection.isAnswer){
                        if(questionSelection.id.equals(selectionId)){
                            return true;
                        }
                    }
                }

                return false;
            case 8: // true/false question
                if(null==question.answer.trueOrFalseSelection){
                    return false;
                }

                return question.trueOrFalseData.correctSelection.equals(question.answer.trueOrFalseSelection);

            case 7: // fill blank

                // Compares answer strings with blank split results position by position, ignoring
                // case, so "Apple" matches "apple"; the loop runs over the answer strings, so the
                // blank list must be at least as long.
                for(int i=0;i<question.resolveFillBlankAnswerStrs().size();i++){

                    if(!question.resolveFillBlankAnswerStrs().get(i).equalsIgnoreCase(question.resolveBlankSplitResults().get(i).str))
                    {
                        return false;
                    }
                }
                return true;
            case 11: // group arrange
                if(question.answer.answerSelectionData == null || question.answer.answerSelectionData.selectionIds==null || question.answer.answerSelectionData.selectionIds.size() <=0 ){
                    return false;
                }
                // correctArrangeId comes from initArrangeData and stays null until that has run,
                // which gives false here.
                return question.answer.answerSelectionData.selectionIds.get(0).equals(question.correctArrangeId);

            case 9: // text input
                if(question.answer.textInputStrs == null || question.answer.textInputStrs.size()<=0){
                    return false;
                }
                // Counts blank ordinals while walking the splits, the same numbering initTextInput
                // uses, and fewer answers than blanks yields false.
                int blankIndex = 0;
                for(SplitResult sr : question.textInputData.splitResults){
                    if(sr.type == SplitResult.TYPE_BLANK){
                        if(question.answer.textInputStrs.size()<=blankIndex || !sr.str.equalsIgnoreCase(question.answer.textInputStrs.get(blankIndex)))
                        {
                            return false;
                        }
                        blankIndex++;
                    }
                }
                return true;

            default:
                return null;
        }
    }


}
