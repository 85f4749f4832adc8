/*
 * One blank in an arrange exercise, marked as given or to be filled, with a given index and a
 * question. It defaults to to-be-filled (1).
 */
package com.zalbevia.student.response.vo;

public class ArrangeBlank {

    public static final int TYPE_GIVEN = 0;
    public static final int TYPE_NEED_FILL = 1;

    // 0：已知空 1：待填空
    public int type = 1;

    public int givenIndex;
    public Question question;
}
