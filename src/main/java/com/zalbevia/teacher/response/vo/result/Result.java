/*
 * A field holder only: it has no methods and every field is public, so subclasses and readers set
 * and read the fields directly.
 */
package com.zalbevia.teacher.response.vo.result;

import com.zalbevia.teacher.response.vo.result.entity.Sentence;

import java.util.ArrayList;

/**
 * Common fields of a speech evaluation result; the subclasses set category (and language) and
 * format it.
 */
public class Result {

	/** "cn" or "en". */
	public String language;
	/** read_syllable, read_word or read_sentence. */
	public String category;
	public int beg_pos;
	public int end_pos;
	/** The text that was read. */
	public String content;
	public float total_score;
	public int time_len;
	/** Set when the engine rejected the recording; except_info then holds the reason code. */
	public boolean is_rejected;
	public String except_info;
	/**
	 * Null until something fills it, so readers must check it before iterating.
	 */
	public ArrayList<Sentence> sentences;
}
