/*
 * Score of one word or character within a read answer, held as a double.
 */
package com.zalbevia.student.response.vo.interact_class;

public class WordScore {

    /**
     * 字符
     */
    public String word;

    /**
     * 该字符对应的分数
     */
    public double score;

}
