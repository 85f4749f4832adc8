/*
 * A blank in an arrange layout with an int type, a question and an int givenIndex.
 */
package com.zalbevia.teacher.response.vo;

public class ArrangeBlank {

    public static final int TYPE_GIVEN = 0;
    public static final int TYPE_NEED_FILL = 1;

    /**
     * Defaults to TYPE_NEED_FILL (1), so a blank built without setting type is a fill slot, not a
     * given one.
     */
    public int type = TYPE_NEED_FILL;
    public Question question;
    public int givenIndex;
}
