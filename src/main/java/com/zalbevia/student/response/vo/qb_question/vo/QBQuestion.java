/*
 * Mutable bean for a question-bank question. It holds id and type codes, content and solution
 * objects, nested sub-questions of the same type, tags, an explanation, student answers and
 * split-text segments. All fields start as 0, false or null, and each setter replaces its value
 * outright. The list getters return the stored list itself, so callers share and can change it.
 * isCanAnswerOfQuestion is the only derived value, and it depends on the solution field alone.
 */
package com.zalbevia.student.response.vo.qb_question.vo;

import com.zalbevia.student.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.student.response.vo.qb_question.structures.QuestionContent;
import com.zalbevia.student.response.vo.qb_question.structures.QuestionSolution;

import java.util.List;

public class QBQuestion extends BaseVO {


    /**
     * Read and written only through its own getter and setter; no other member here uses it.
     */
    private boolean localIsConfirmed;
    private long id;
    private byte type;
    private byte defaultInteractionType;
    private String title;
    private byte contentType;
    private int defaultScoreRatio;
    private QuestionContent content;
    private QuestionSolution solution;
    /**
     * Recursive: each sub-question is itself a QBQuestion and may nest further; null when never
     * set.
     */
    private List<QBQuestion> subQuestions;
    private List<Tag> tags;
    private String explanation;
    private List<QBStudentAnswer> studentAnswers;
    /**
     * Segments built from QBSplitResult entries, each marked as shown text or a blank.
     */
    private List<QBSplitResult> qbSplitResults;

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

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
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

    public List<QBQuestion> getSubQuestions() {
        return subQuestions;
    }

    public void setSubQuestions(List<QBQuestion> subQuestions) {
        this.subQuestions = subQuestions;
    }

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
     * True exactly when a solution is set; content, sub-questions and answers are not checked, so
     * a question with an empty solution object still counts.
     */
    public boolean isCanAnswerOfQuestion() {
        return this.getSolution() != null ? true : false;
    }

    public List<QBSplitResult> getQbSplitResults() {
        return qbSplitResults;
    }

    public void setQbSplitResults(List<QBSplitResult> qbSplitResults) {
        this.qbSplitResults = qbSplitResults;
    }
}
