/*
 * Communication quiz content: rounds as maps from Long keys to Integer values, the questions, and
 * the scoring configuration.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;
import java.util.Map;

public class CommunicationRoomQuestion {

    public List<Map<Long,Integer>> rounds;
    public List<TextReadQuizData> questions;
    public DifficultyConfig difficultyConfig;
}
