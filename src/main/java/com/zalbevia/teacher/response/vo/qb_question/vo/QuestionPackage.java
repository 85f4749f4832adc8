/*
 * Wraps a list of configured questions. The list starts null, and the getter returns the stored
 * reference, not a copy.
 */
package com.zalbevia.teacher.response.vo.qb_question.vo;

import com.zalbevia.teacher.response.vo.qb_question.structures.ConfiguredQuestion;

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
