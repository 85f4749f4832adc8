/*
 * Reads and writes the first entry of a QBQuestion's student answer list and compares it with the
 * question's solution. getQBSplitResult cuts the first rich-text stem item into words and blank
 * tags, and it creates one empty answer per blank when the question has no answers yet. The blank
 * accessors then reach a blank through QBSplitResult.blankIndex without null checks, so splitting
 * has to run before them on a fresh question. isCorrectOfAnswer checks isQuestionFinished first,
 * then matches the answer against the solution for each type, and recurses into sub-questions for
 * groups. getCorrectAnswer renders the solution as text.
 */
package com.zalbevia.teacher.utils;

import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.response.vo.qb_question.structures.InputStringAnswer;
import com.zalbevia.teacher.response.vo.qb_question.structures.InputStringSingleBlankAnswer;
import com.zalbevia.teacher.response.vo.qb_question.structures.InputStringSingleBlankSolution;
import com.zalbevia.teacher.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.teacher.response.vo.qb_question.structures.QBQuestionAnswer;
import com.zalbevia.teacher.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionSelectionAnswer;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionSelectionItem;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionSolution;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBSplitResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 本地题目使用工具
 */
public class QBQuestionUtils {

    /**
     * 判断当前题目是否已经完成
     *
     * @param question 题目
     * @return 是否已经完成
     */
    private static boolean isQuestionFinished(QBQuestion question) {
        // Only the first student answer is examined. When the question cannot be answered
        // directly, studentAnswer stays null, and only type 33 is safe to reach in that case.
        List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
        QBQuestionAnswer studentAnswer = null;
        if (question.isCanAnswerOfQuestion()) {
            if (DataUtils.isListEmpty(studentAnswers)) {
                return false;
            }
            studentAnswer = studentAnswers.get(0).qbAnswer;
            if (studentAnswer == null) {
                return false;
            }
        }

        // Type codes: 30 single choice, 31 text input, 32 fill-in-the-blank, 33 group. Any other
        // type counts as not finished.
        switch (question.getType()) {
            case 30: { // 单项选择题
                return isFinishedOfSingleSelectionQuestion(studentAnswer);
            }
            case 31: { // 文本输入题
                return isFinishedOfTextInputQuestion(studentAnswer);
            }
            case 32: { // 填空题
                return isFinishedOfFillBlankQuestion(studentAnswer);
            }
            case 33: { // 题组
                List<QBQuestion> subQuestions = question.getSubQuestions();
                if (DataUtils.isListEmpty(subQuestions)) {
                    return false; // 理论上不会有
                }
                // A group counts as finished only when every sub-question is finished, checked
                // recursively.
                for (int i = 0; i < subQuestions.size(); i++) {
                    QBQuestion subQuestion = subQuestions.get(i);
                    if (!isQuestionFinished(subQuestion)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Finished as soon as the selection answer holds at least one id. The ids themselves are not
     * inspected, so the placeholder empty string that setSingleSelectionAnswer inserts before
     * overwriting it would still count.
     */
    private static boolean isFinishedOfSingleSelectionQuestion(QBQuestionAnswer questionAnswer) {
        // questionAnswer must not be null.
        QuestionSelectionAnswer qsa = questionAnswer.getSelectionAnswer();
        if (qsa == null) {
            return false;
        }
        if (DataUtils.isListEmpty(qsa.getIds())) {
            return false;
        }
        return true;
    }

    /**
     * An answer with zero blanks counts as unfinished. For example, a stem without any blank tag
     * gets an empty blank list from getQBSplitResult, so such a question never becomes finished.
     */
    private static boolean isFinishedOfFillBlankQuestion(QBQuestionAnswer questionAnswer) {
        InputStringAnswer isa = questionAnswer.getInputStringAnswer();
        if (isa == null) {
            return false;
        }
        List<InputStringSingleBlankAnswer> blanks = isa.getBlanks();
        if (DataUtils.isListEmpty(blanks)) {
            return false;
        }
        // Every blank must be non-empty; one empty or null blank means the question is not
        // finished.
        for (int i = 0; i < blanks.size(); i++) {
            if (StringUtils.isEmpty(blanks.get(i).getString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text input answers use the same blank structure as fill-in-the-blank answers, so the same
     * every-blank-non-empty rule applies.
     */
    private static boolean isFinishedOfTextInputQuestion(QBQuestionAnswer questionAnswer) {
        return isFinishedOfFillBlankQuestion(questionAnswer);
    }

    /**
     * 获取正确答案
     *
     * @param question
     * @return
     */
    public static String getCorrectAnswer(QBQuestion question) {
        // Types 31 and 32 fill each blank tag in the first rich-text stem item with the first
        // accepted string for that blank. Type 30 joins the solution ids with no separator, for
        // example ids "A" and "C" give "AC".
        QuestionSolution questionSolution = question.getSolution();
        // Stays empty for types outside 30 to 32, and is also returned for types 31 and 32 when no
        // rich-text item is found.
        String correctAnswer = "";
        switch (question.getType()) {
            case 32: // 填空题
            case 31: { // 单个填空题
                // Precondition for these types: the solution, its input string solution, the
                // content and its stem must all be non-null, and every blank solution needs at
                // least one accepted string.
                List<InputStringSingleBlankSolution> blanks = questionSolution.getInputStringSolution().getBlanks();
                MediaItem richTextMediaItem = null;
                // 1. 查找content包含的内容
                List<MediaItem> mediaItems = question.getContent().getStem().getItems();
                for (int j = 0; j < mediaItems.size(); j++) {
                    MediaItem mediaItem = mediaItems.get(j);
                    // Only the first media item of type 2 is used as the rich text.
                    if (mediaItem.getType() == 2) {
                        richTextMediaItem = mediaItem;
                        break;
                    }
                }
                // Same tag literal as getQBSplitResult, so the nth tag here is the blank that
                // getQBSplitResult numbers n-1 (counting from 0).
                String blankTag = "$-{blank}-$";
                int tagLength = blankTag.length();
                // 2. 分析题目与选项, 对填空赋值
                if (null != richTextMediaItem) {
                    StringBuilder builder = new StringBuilder(richTextMediaItem.getRichText());
                    int indexBlank = 0;
                    // Tags are replaced from left to right, so the nth tag gets the solution for
                    // blank n. There must be at least as many blank solutions as tags.
                    while (builder.indexOf(blankTag) != -1) {
                        // Example: rich text "a $-{blank}-$ b $-{blank}-$" with first accepted
                        // strings "x" and "y" becomes "a x b y".
                        int index = builder.indexOf(blankTag);
                        // 替换
                        builder.replace(index, index + tagLength, blanks.get(indexBlank).getStrings().get(0));
                        indexBlank++;
                    }
                    return builder.toString();
                }
                // With no rich-text item, types 31 and 32 return an empty string.
                break;
            }
            case 30: { // 单选题
                List<String> ids = questionSolution.getSelectionSolution().getIds();
                for (int j1 = 0; j1 < ids.size(); j1++) {
                    String id = ids.get(j1);
                    correctAnswer += id;
                }
            }
        }
        return correctAnswer;
    }

    /**
     * 查看对应选项是否已填入某个空格
     *
     * @param splitResults   题目拆分的内容
     * @param candidateIndex 判断的对应选项
     */
    public static boolean hasUseCandidate(List<QBSplitResult> splitResults, int candidateIndex) {
        // Scans every entry in order and matches only blank entries. getQBSplitResult does not
        // assign candidateIndex, so a match depends on values set on the results after splitting.
        for (int i = 0; i < splitResults.size(); i++) {
            QBSplitResult result = splitResults.get(i);
            if (result.type == QBSplitResult.TYPE_BLANK && result.candidateIndex == candidateIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取下一个未填写的空格在拆分结果中的位置
     *
     * @param question     提示题目对象
     * @param splitResults 提示题目拆分的内容
     * @return
     */
    public static int getNextBlankIndex(QBQuestion question, List<QBSplitResult> splitResults) {
        // Expects the first student answer and its blank list to exist already, for example as
        // created by getQBSplitResult; nothing here checks for null or an empty list.
        List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
        QBQuestionAnswer answer = studentAnswers.get(0).qbAnswer;
        InputStringAnswer inputStringAnswer = answer.getInputStringAnswer();
        List<InputStringSingleBlankAnswer> blanks = inputStringAnswer.getBlanks();
        // Returns the position in splitResults, not the blank index, of the first blank with an
        // empty answer, or -1 when every blank is filled.
        for (int i = 0; i < splitResults.size(); i++) {
            QBSplitResult result = splitResults.get(i);
            // 2 is the type that getQBSplitResult gives to blank tags.
            if (result.type == 2) { // 查找到当前的空格
                // Example: results [word, blank 0, word, blank 1] where blank 0 is filled and
                // blank 1 is empty return 3, the position of blank 1's entry.
                if (StringUtils.isEmpty(blanks.get(result.blankIndex).getString())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 判断填空与答案是否一致
     *
     * @param question     提示题目对象
     * @param splitResults 拆分后的结果
     * @return
     */
    public static boolean isCorrectOfFillBlank(QBQuestion question, QBSplitResult splitResults) {
        String answerOfFillBlank = getAnswerOfFillBlank(question, splitResults);
        // 获取当前正确答案
        QuestionSolution solution = question.getSolution();
        List<InputStringSingleBlankSolution> blankSolutions = solution.getInputStringSolution().getBlanks();
        // blankIndex must be in range for both the solution blank list and the student answer
        // blank list, or get throws.
        InputStringSingleBlankSolution singleBlankSolution = blankSolutions.get(splitResults.blankIndex);
        // Exact, case-sensitive match against any of the accepted strings for that blank.
        return singleBlankSolution.getStrings().contains(answerOfFillBlank);
    }

    /**
     * 获取填空的答案
     *
     * @param question     提示题目对象
     * @param splitResults 拆分后的结果
     * @return
     */
    public static String getAnswerOfFillBlank(QBQuestion question, QBSplitResult splitResults) {
        // Follows the same path as setAnswerOfFillBlank: first student answer, its input string
        // answer, then the blank at the entry's blankIndex.
        List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
        QBQuestionAnswer answer = studentAnswers.get(0).qbAnswer;
        InputStringAnswer inputStringAnswer = answer.getInputStringAnswer();
        List<InputStringSingleBlankAnswer> ans = inputStringAnswer.getBlanks();
        InputStringSingleBlankAnswer blankAnswer = ans.get(splitResults.blankIndex);
        return blankAnswer.getString();
    }

    /**
     * 设置填空的答案
     *
     * @param question     提示题目对象
     * @param splitResults 拆分后的结果
     * @param answer       设置的答案内容
     */
    public static void setAnswerOfFillBlank(QBQuestion question, QBSplitResult splitResults, String answer) {
        List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
        QBQuestionAnswer ans = studentAnswers.get(0).qbAnswer;
        InputStringAnswer inputStringAnswer = ans.getInputStringAnswer();
        List<InputStringSingleBlankAnswer> answers = inputStringAnswer.getBlanks();
        InputStringSingleBlankAnswer blankAnswer = answers.get(splitResults.blankIndex);
        // Modifies the blank answer object reached through the question. Later finished and
        // correctness checks read it from the same place.
        blankAnswer.setString(answer);
    }




    /**
     * 解析
     *
     * @param question
     * @return
     */
    public static List<QBSplitResult> getQBSplitResult(QBQuestion question) {
        // Splits the first rich-text stem item into words and blank tags, numbers the blanks 0, 1,
        // 2 and so on, and creates empty answers for them if the question has none yet.
        List<QBSplitResult> information = new ArrayList<>();
        // 1. 查找content包含的内容
        List<MediaItem> mediaItems = question.getContent().getStem().getItems();
        // 2. 查找富文本
        String richText = null;
        for (int j = 0; j < mediaItems.size(); j++) {
            MediaItem mediaItem = mediaItems.get(j);
            if (mediaItem.getType() == 2) {
                richText = mediaItem.getRichText();
                break;
            }
        }
        String blankTag = "$-{blank}-$";
        // 3. 分析题目与选项
        String[] results = richText == null ? new String[0] : richText.replace(blankTag, " " + blankTag + " ")
                .replace("\n", " \n ").split("\\s+"); // 通过空格分割
        // After the loop this holds the number of tags, which sizes the new answer list below.
        int blankIndex = 0;
        for (int i = 0; i < results.length; i++) {
            QBSplitResult result = new QBSplitResult();
            result.str = results[i];
            if (blankTag.equals(result.str)) {
                result.type = 2;
                result.blankIndex = blankIndex;
                blankIndex++; // 下一个位置的blank的index
            } else {
                result.type = 1;
            }
            information.add(result);
        }
        List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
        // Existing answers are kept as they are, so a stored answer with a different blank count
        // is not resized.
        if (studentAnswers == null || studentAnswers.size() == 0) {
            InputStringAnswer inputStringAnswer = new InputStringAnswer();
            ArrayList<InputStringSingleBlankAnswer> blanks = new ArrayList<>();
            // Adds one empty blank answer per tag. With no tags the list stays empty, and
            // isQuestionFinished treats that as unfinished.
            for (int i = 0; i < blankIndex; i++) {
                blanks.add(new InputStringSingleBlankAnswer());
            }
            inputStringAnswer.setBlanks(blanks);
            QBStudentAnswer answer = new QBStudentAnswer();
            answer.qbAnswer = new QBQuestionAnswer();
            answer.qbAnswer.setInputStringAnswer(inputStringAnswer);
            List<QBStudentAnswer> answers = new ArrayList<>();
            answers.add(answer);
            question.setStudentAnswers(answers);
        }
        return information;
    }

    /**
     * 答案与之对应的值是否正确
     *
     * @param question
     * @return
     */
    public static boolean isCorrectOfAnswer(QBQuestion question) {
        QuestionSolution solution = question.getSolution();
        // 1. 判断是否是完成作答的
        if (!isQuestionFinished(question)) {
            return false;
        }
        // 1.1 判断是否是答案相同
        switch (question.getType()) {
            case 30: { // 单选题
                List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
                QBStudentAnswer answer = studentAnswers.get(0);
                QBQuestionAnswer questionAnswer = answer.qbAnswer;
                QuestionSelectionAnswer selectionAnswer = questionAnswer.getSelectionAnswer();
                List<String> selectionAnswerIds = selectionAnswer.getIds();
                // Only the first selected id is compared; it is correct if it appears among the
                // solution ids.
                String selectId = selectionAnswerIds.get(0);

                List<String> selectionSolutionIds = solution.getSelectionSolution().getIds();
                boolean contains = selectionSolutionIds.contains(selectId);
                if (!contains) {
                    return false;
                }
                break;
            }
            case 31:
            case 32: { //文本编辑
                List<InputStringSingleBlankSolution> blanks = solution.getInputStringSolution().getBlanks();
                // 1.1.2.1 判断数量
                List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
                QBStudentAnswer answer = studentAnswers.get(0);
                QBQuestionAnswer questionAnswer = answer.qbAnswer;
                InputStringAnswer inputStringAnswer = questionAnswer.getInputStringAnswer();
                List<InputStringSingleBlankAnswer> blank2 = inputStringAnswer.getBlanks();
                // The number of answered blanks must match the number of blank solutions exactly.
                if (blank2.size() != blanks.size()) {
                    return false;
                }
                // 1.1.2.2 对应项
                for (int j2 = 0; j2 < blank2.size(); j2++) {
                    List<String> strings = blanks.get(j2).getStrings();
                    String string = blank2.get(j2).getString();
                    // A blank whose accepted-string list is missing counts as wrong. Otherwise the
                    // match is exact and case-sensitive.
                    if (strings == null || !strings.contains(string)) {
                        return false;
                    }
                }
                break;
            }
            case 33: {
                List<QBQuestion> subQuestions = question.getSubQuestions();
                if (DataUtils.isListEmpty(subQuestions)) {
                    return false; // 理论上不会有
                }
                for (int i = 0; i < subQuestions.size(); i++) {
                    QBQuestion subQuestion = subQuestions.get(i);
                    // Each sub-question is judged against its own solution, and its finished check
                    // runs again inside the recursive call.
                    if (!isCorrectOfAnswer(subQuestion)) {
                        return false;
                    }
                }
                break;
            }
        }
        // Unknown types that pass the finished check are treated as correct.
        return true;
    }

    /**
     * 设置单项选择问题的答案
     *
     * @param question
     * @param selectionItem
     */
    public static void setSingleSelectionAnswer(QBQuestion question, QuestionSelectionItem selectionItem) {
        // Builds any missing layers of the answer, then overwrites the first id, so a single
        // choice always replaces the previous one.
        List<QBStudentAnswer> studentAnswer = question.getStudentAnswers();
        // Creates any missing layer in turn: the answer list, the question answer, the selection
        // answer and the id list. The answer is stored on the question, so later reads find it.
        if (DataUtils.isListEmpty(studentAnswer)) {
            studentAnswer = new ArrayList<>();
            studentAnswer.add(new QBStudentAnswer());
            question.setStudentAnswers(studentAnswer);
        }
        QBStudentAnswer se = studentAnswer.get(0);
        if (se.qbAnswer == null) {
            se.qbAnswer = new QBQuestionAnswer();
        }
        if (se.qbAnswer.getSelectionAnswer() == null) {
            se.qbAnswer.setSelectionAnswer(new QuestionSelectionAnswer());
        }
        List<String> ids = se.qbAnswer.getSelectionAnswer().getIds();
        if (DataUtils.isListEmpty(ids)) {
            ids = new ArrayList<>();
            // Placeholder that gives set(0) a slot to overwrite.
            ids.add(new String());
            se.qbAnswer.getSelectionAnswer().setIds(ids);
        }
        // Replaces only index 0; any further ids already in the list stay.
        ids.set(0, selectionItem.getId());
    }

    /**
     * An item counts as selected when its id appears anywhere in the first answer's ids. Missing
     * layers mean unselected, and unlike setSingleSelectionAnswer nothing is created here.
     */
    public static boolean isSelectedOfQuestionSelectionItem(QBQuestion question, QuestionSelectionItem item) {
        List<QBStudentAnswer> studentAnswers = question.getStudentAnswers();
        if (DataUtils.isListEmpty(studentAnswers)) {
            return false;
        } else {
            QBStudentAnswer se = studentAnswers.get(0);
            if (se.qbAnswer == null) {
                return false;
            }
            if (se.qbAnswer.getSelectionAnswer() == null) {
                return false;
            }
            List<String> ids = se.qbAnswer.getSelectionAnswer().getIds();
            if (DataUtils.isListEmpty(ids)) {
                return false;
            } else {
                return ids.contains(item.getId());
            }
        }

    }
}
