/*
 * Text-reading question: its scoring config plus the list of items to read.
 */
package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 读课文问题
 */
public class TextReadQuestion {


    public DifficultyConfig difficultyConfig;

    public List<TextReadQuizData> questions;


}
