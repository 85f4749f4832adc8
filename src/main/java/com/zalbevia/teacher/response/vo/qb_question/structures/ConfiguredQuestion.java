/*
 * Pairs a QBQuestion with the QuestionConfig that applies to it, so questions can be listed
 * together with their settings.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;

public class ConfiguredQuestion extends BaseStructure {

    private QBQuestion question;

    /**
     * Carries the interaction type for this question. It may be null independently of the
     * question.
     */
    private QuestionConfig config;

    public QBQuestion getQuestion() {
        return question;
    }

    public void setQuestion(QBQuestion question) {
        this.question = question;
    }

    public QuestionConfig getConfig() {
        return config;
    }

    public void setConfig(QuestionConfig config) {
        this.config = config;
    }
}
