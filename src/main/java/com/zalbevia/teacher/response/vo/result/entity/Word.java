/*
 * Public-field holder for one evaluated word; total_score is a boxed Float, so it may be null.
 */
package com.zalbevia.teacher.response.vo.result.entity;

import java.util.ArrayList;

public class Word {

	public String content;
	public int global_index;
	public int index;
	public Float total_score;
	public int beg_pos;
	public int end_pos;
	public int time_len;
	public String symbol;
	public int dp_message;
	public ArrayList<Syll> sylls;

}
