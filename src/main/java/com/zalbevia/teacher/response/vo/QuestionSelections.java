/*
 * Wrapper around a question's option list, which Question.resolveQuestionAnswered iterates.
 */
package com.zalbevia.teacher.response.vo;

import java.util.ArrayList;

public class QuestionSelections {
    public ArrayList<QuestionSelection> selections;
}
