package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.List;

public class QBQuestionPackage {

    /**
     * Public list, order as given; it is null until assigned.
     */
    public List<ConfiguredQuestion> configuredQuestions;

}
