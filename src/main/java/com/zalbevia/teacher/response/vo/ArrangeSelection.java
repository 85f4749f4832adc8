/*
 * One selectable piece in an arrange exercise, with an id, an action type, a correct index, text
 * and an image URL.
 */
package com.zalbevia.teacher.response.vo;

public class ArrangeSelection {

    public static final byte TYPE_GIVEN = 1;
    public static final byte TYPE_QUESTION = 2;

    public String id;
    /**
     * Left unset, it reads 0 and matches neither TYPE_GIVEN nor TYPE_QUESTION.
     */
    public byte actionType; // TYPE_XXX = 1 | 2
    public int correctIdx;
    public String text;
    public String imageUrl;
}
