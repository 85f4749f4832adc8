/*
 * Text-read quiz items together with the scoring settings for them.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class TextReadQuestion {
    public List<TextReadQuizData> questions;
    public DifficultyConfig difficultyConfig;
}
