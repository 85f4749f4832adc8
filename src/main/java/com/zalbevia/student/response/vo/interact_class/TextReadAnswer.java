/*
 * A text-reading answer: one solution per read item, with audio and scores.
 */
package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 读课文答案
 */
public class TextReadAnswer {

    public List<TextReadSolution> solutions;
}
