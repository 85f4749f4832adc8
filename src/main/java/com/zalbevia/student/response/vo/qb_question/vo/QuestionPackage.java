/*
 * Holds one list of configured questions; it is null until set and is stored and returned by
 * reference.
 */
package com.zalbevia.student.response.vo.qb_question.vo;

import com.zalbevia.student.response.vo.qb_question.structures.ConfiguredQuestion;

import java.util.List;

public class QuestionPackage extends BaseVO {
    private List<ConfiguredQuestion> configuredQuestions;

    public List<ConfiguredQuestion> getConfiguredQuestions() {
        return configuredQuestions;
    }

    public void setConfiguredQuestions(List<ConfiguredQuestion> configuredQuestions) {
        this.configuredQuestions = configuredQuestions;
    }


}
