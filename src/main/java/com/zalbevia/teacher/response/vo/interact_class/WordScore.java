/*
 * Score for one word in a reading; the score may be null.
 */
package com.zalbevia.teacher.response.vo.interact_class;

public class WordScore {

    public String word;
    public Double score;
}
