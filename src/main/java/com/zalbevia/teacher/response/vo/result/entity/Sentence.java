/*
 * Public-field holder for one evaluated sentence: text, index, word list, timing and score.
 */
package com.zalbevia.teacher.response.vo.result.entity;

import java.util.ArrayList;

public class Sentence {

	public String content;
	public int index;
	public int word_count;
	public ArrayList<Word> words;
	public int beg_pos;
	public int end_pos;
	public int time_len;
	public float total_score;
}
