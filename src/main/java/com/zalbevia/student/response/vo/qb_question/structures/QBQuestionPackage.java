/*
 * A question package, held as a public list of ConfiguredQuestion entries.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

public class QBQuestionPackage {

    public List<ConfiguredQuestion> configuredQuestions;
}
