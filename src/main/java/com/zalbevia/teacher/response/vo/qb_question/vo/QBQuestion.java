/*
 * Holds one question-bank item as a mutable bean: a numeric type code compared against the
 * constants below, a title, content and solution objects, and tags, explanation and student
 * answers. Each question can also hold a list of questions of its own type, so items can nest into
 * a tree. Every reference field starts null until its setter is called, and the getters return the
 * stored references, not copies. Whether the item can be answered depends only on whether a
 * solution has been set.
 */
package com.zalbevia.teacher.response.vo.qb_question.vo;

import com.zalbevia.teacher.response.vo.aiexercise.Tag;
import com.zalbevia.teacher.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionContent;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionSolution;

import java.util.List;

public class QBQuestion extends BaseVO {

    /**
     * Type codes for the type field. They start at 1000 but are not in declaration order and do
     * not form a full run: 1027 is declared before 1026, and 1025 is not assigned in this list.
     */
    public static final int QUESTION_GROUP = 1000;
    public static final int SINGLE_SELECT = 1001;
    public static final int MULTI_SELECT = 1002;
    public static final int SELECT = 1003;
    public static final int RECORD_AUDIO = 1004;
    public static final int CLICK_READ = 1005;
    public static final int MATCHING = 1006;
    public static final int FILL_BLANK_LETTER = 1007;
    public static final int FILL_BLANK_WORD = 1008;
    public static final int FILL_BLANK_SENTENCE = 1009;
    public static final int INPUT = 1010;
    public static final int DUB_MERGE = 1011;
    public static final int STEM_ONLY = 1012;
    public static final int READING_COMPREHENSION = 1013;
    public static final int CHAPTER_INPUT = 1014;
    public static final int CHAPTER_SORT = 1015;
    public static final int TRACE = 1016;
    public static final int QUESTION_AND_ANSWER = 1017;
    public static final int FILL_BLANK_IMG = 1018;
    public static final int BASKETBALL = 1019;
    public static final int SHIP = 1020;
    public static final int BOX = 1021;
    public static final int BASKET = 1022;
    public static final int SHREW = 1023;
    public static final int MICRO_LESSON = 1024;
    public static final int CLICK_READ_LEARN_MODE = 1027;
    public static final int CLICK_READ_LISTEN_MODE = 1026;
    public static final int RECORD_AUDIO_LISTEN_MODE = 1028;
    public static final int RECORD_AUDIO_LEARN_MODE = 1029;
    public static final int DUB_MERGE_LISTEN_MODE = 1030;
    public static final int WATCH_VIDEO_HORIZONTAL = 1031;
    public static final int FILE_PPT = 1032;
    public static final int DARTS = 1033;
    public static final int FILE_PDF = 1034;
    public static final int FILE_WORD = 1035;
    public static final int FILL_BLANK_LETTER_HORIZONTAL = 1036;
    public static final int DRAG_AND_DROP = 1037;
    public static final int TRAIN = 1038;
    public static final int CARD = 1039;
    public static final int MATCHING_HORIZONTAL = 1040;
    public static final int CLICK_READ_HORIZONTAL = 1041;


    private long id;
    /**
     * Holds one of the codes above, but setType accepts any int without checking it against them.
     */
    private int type;
    /**
     * This field and contentType are bytes, so they can only hold values from -128 to 127.
     */
    private byte defaultInteractionType;
    private String title;
    private byte contentType;
    private int defaultScoreRatio;
    private QuestionContent content;
    private QuestionSolution solution;
    /**
     * Recursive list of the same type, which lets one question contain others. It stays null
     * unless set, so code walking the tree must check for null before iterating.
     */
    private List<QBQuestion> subQuestions;

    /**
     * Defaults to false and is only changed through setLocalIsConfirmed.
     */
    private boolean localIsConfirmed;//used locally to check it.


    public boolean isLocalIsConfirmed() {
        return localIsConfirmed;
    }

    public void setLocalIsConfirmed(boolean localIsConfirmed) {
        this.localIsConfirmed = localIsConfirmed;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte getDefaultInteractionType() {
        return defaultInteractionType;
    }

    public void setDefaultInteractionType(byte defaultInteractionType) {
        this.defaultInteractionType = defaultInteractionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte getContentType() {
        return contentType;
    }

    public void setContentType(byte contentType) {
        this.contentType = contentType;
    }

    public int getDefaultScoreRatio() {
        return defaultScoreRatio;
    }

    public void setDefaultScoreRatio(int defaultScoreRatio) {
        this.defaultScoreRatio = defaultScoreRatio;
    }

    public QuestionContent getContent() {
        return content;
    }

    public void setContent(QuestionContent content) {
        this.content = content;
    }

    public QuestionSolution getSolution() {
        return solution;
    }

    public void setSolution(QuestionSolution solution) {
        this.solution = solution;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this question's
     * sub-questions.
     */
    public List<QBQuestion> getSubQuestions() {
        return subQuestions;
    }

    public void setSubQuestions(List<QBQuestion> subQuestions) {
        this.subQuestions = subQuestions;
    }

    /**
     * Declared after the first accessors but behaves like the other fields: null until set.
     */
    private List<Tag> tags;
    private String explanation;
    private List<QBStudentAnswer> studentAnswers;

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public List<QBStudentAnswer> getStudentAnswers() {
        return studentAnswers;
    }

    public void setStudentAnswers(List<QBStudentAnswer> studentAnswers) {
        this.studentAnswers = studentAnswers;
    }

    /**
     * Returns true only when a solution is present, reading it through getSolution. For example, a
     * new question gives false, setSolution(s) with a non-null s gives true, and setSolution(null)
     * gives false again.
     */
    public boolean isCanAnswerOfQuestion(){
        return this.getSolution() != null;
    }

}
