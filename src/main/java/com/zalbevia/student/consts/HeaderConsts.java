/*
 * Two int mode codes, 0 and 1, each named by its doc comment.
 */
package com.zalbevia.student.consts;

public class HeaderConsts {
    /**
     * 在校模式
     */
    public static final int IN_SCHOOL  =0;
    /**
     * 离校模式
     */
    public static final int NO_SCHOOL = 1;
}
