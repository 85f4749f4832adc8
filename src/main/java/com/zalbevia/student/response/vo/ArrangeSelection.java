/*
 * One selectable piece in an arrange exercise, with an id, text or image, an action type and a
 * correct index.
 */
package com.zalbevia.student.response.vo;

public class ArrangeSelection {
    public final static byte TYPE_GIVEN = 1;
    public final static byte TYPE_QUESTION = 2;

    public byte actionType;
    public String id;
    public String text;
    public String imageUrl;
    public int correctIdx;
}
