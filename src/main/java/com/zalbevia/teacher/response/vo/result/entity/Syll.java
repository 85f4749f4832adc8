package com.zalbevia.teacher.response.vo.result.entity;

/**
 * One syllable of a word.
 */
public class Syll {

	public String content;
	/** The pinyin (Chinese) or phonetic symbol (English). */
	public String symbol;
	public int beg_pos;
	public int end_pos;
	public int time_len;
	/** Read-error flag, as in Word.dp_message. */
	public int dp_message;
}
