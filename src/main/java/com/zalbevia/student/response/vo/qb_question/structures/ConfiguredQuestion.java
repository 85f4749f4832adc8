/*
 * Pairs a QBQuestion with a QuestionConfig whose interaction type sets how that question is
 * displayed. QBQuestionPackage holds a list of these pairs, so each entry carries its own display
 * setting.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;

public class ConfiguredQuestion extends BaseStructure {
    private QBQuestion question;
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
