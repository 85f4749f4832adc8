/*
 * Answer to a text-read quiz, made of scored reading solutions.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class TextReadAnswer {

    public List<TextReadSolution> solutions;
}
