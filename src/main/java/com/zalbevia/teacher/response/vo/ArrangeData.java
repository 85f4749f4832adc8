/*
 * Arrange exercise content: a type byte from TYPE_NONE, TYPE_TEXT or TYPE_IMAGE plus lists of
 * selections and blanks.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class ArrangeData {

    public static final byte TYPE_NONE = 1;
    public static final byte TYPE_TEXT = 2;
    public static final byte TYPE_IMAGE = 3;

    /**
     * Primitive byte with no initializer, so when unset it reads 0, which none of the three TYPE_
     * constants (1 to 3) match.
     */
    public byte type;
    public List<ArrangeSelection> arrangeSelections;
    public List<ArrangeBlank> arrangeBlanks;
}
