package com.zalbevia.teacher.response.vo.result.util;

import com.zalbevia.teacher.response.vo.result.entity.Sentence;
import com.zalbevia.teacher.response.vo.result.entity.Syll;
import com.zalbevia.teacher.response.vo.result.entity.Word;

import java.util.ArrayList;

/**
 * Formats the per-word details of an evaluation result for display.
 */
public class ResultFormatUtil {

	/**
	 * Read-error text for a dp_message value: 0 normal, 16 missed, 32 added, 64 repeated,
	 * 128 replaced.
	 */
	public static String getDpMessageInfo(int dpMessage) {
		switch (dpMessage) {
			case 0:
				return "正常";
			case 16:
				return "漏读";
			case 32:
				return "增读";
			case 64:
				return "回读";
			case 128:
				return "替换";
			default:
				return String.valueOf(dpMessage);
		}
	}

	/**
	 * Chinese details: every word with its read-error text and time, then its syllables with
	 * their pinyin.
	 */
	public static String formatDetails_CN(ArrayList<Sentence> sentences) {
		StringBuffer buffer = new StringBuffer();
		if (sentences == null) {
			return buffer.toString();
		}
		for (Sentence sentence : sentences) {
			if (sentence.words == null) {
				continue;
			}
			for (Word word : sentence.words) {
				buffer.append("\n词语[").append(word.content).append("] ")
						.append(word.symbol == null ? "" : word.symbol)
						.append(" 朗读：").append(getDpMessageInfo(word.dp_message))
						.append(" 时长：").append(word.time_len);
				if (word.sylls == null) {
					continue;
				}
				for (Syll syll : word.sylls) {
					buffer.append("\n└音节[").append(syll.content).append("] ")
							.append(syll.symbol == null ? "" : syll.symbol)
							.append(" 朗读：").append(getDpMessageInfo(syll.dp_message))
							.append(" 时长：").append(syll.time_len);
				}
			}
			buffer.append("\n");
		}
		return buffer.toString();
	}

	/**
	 * English details: every word with its read-error text and score.
	 */
	public static String formatDetails_EN(ArrayList<Sentence> sentences) {
		StringBuffer buffer = new StringBuffer();
		if (sentences == null) {
			return buffer.toString();
		}
		for (Sentence sentence : sentences) {
			if (sentence.words == null) {
				continue;
			}
			for (Word word : sentence.words) {
				buffer.append("\n单词[").append(word.content).append("] ")
						.append("朗读：").append(getDpMessageInfo(word.dp_message))
						.append(" 得分：").append(word.total_score);
			}
			buffer.append("\n");
		}
		return buffer.toString();
	}
}
