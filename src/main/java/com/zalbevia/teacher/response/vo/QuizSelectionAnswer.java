/*
 * Answer to a selection quiz, held as a list of solution strings.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class QuizSelectionAnswer {
    public List<String> solutions;
}
