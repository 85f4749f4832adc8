/*
 * An arrange exercise's display type (none, text or image) together with its selectable pieces and
 * its blanks.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class ArrangeData {

    public static final byte TYPE_NONE = 1;
    public static final byte TYPE_TEXT = 2;
    public static final byte TYPE_IMAGE = 3;

    public byte type;
    public List<ArrangeSelection> arrangeSelections;
    public List<ArrangeBlank> arrangeBlanks;
}
