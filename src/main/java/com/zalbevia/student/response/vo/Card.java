/*
 * One card with an id, a pair id, a word and a cleared flag that starts false.
 */
package com.zalbevia.student.response.vo;

public class Card {

    public String id;

    public String pairId;

    public String word;

    public boolean hasClear = false;

}
