/*
 * Communication question data: a scoring config, one Long-to-Integer map per round, and the text
 * items to read.
 */
package com.zalbevia.student.response.vo.interact_class;

import java.util.List;
import java.util.Map;

public class CommunicationRoomQuestion {

    public DifficultyConfig difficultyConfig;

    public List<Map<Long, Integer>> rounds;

    public List<TextReadQuizData> questions;
}
