package com.zalbevia.student.response.vo;

import java.util.ArrayList;

/**
 * The options of a selection question.
 */
public class QuestionSelections {
    /**
     * Question reads this list directly and needs it to be non-null.
     */
    public ArrayList<QuestionSelection> selections;
}
