/*
 * Badge state made up of a type (red dot or number), a count, a position code from the POSITION_
 * constants and the isConsume and isRelated flags. Position codes 1 to 19 cover tabs and entries
 * within tabs, 101 and 102 sit in a separate range, and -1 means none.
 */
package com.zalbevia.teacher.response.vo;

public class Badge {

    public static final byte TYPE_RED_DOT = 1;
    public static final byte TYPE_NUM = 2;

    /**
     * Fits in a byte because byte spans -128 to 127, and -1 stays clear of every other position
     * code.
     */
    public static final byte POSITION_NONE = -1;
    public static final byte POSITION_TEACHER_PRACTISE_TAB = 1;
    public static final byte POSITION_TEACHER_CLASS_TAB = 2;
    public static final byte POSITION_TEACHER_STUDY_TAB = 3;
    public static final byte POSITION_TEACHER_ME_TAB = 4;
    public static final byte POSITION_TEACHER_PRACTISE_TAB_EXERCISE = 5;
    public static final byte POSITION_TEACHER_PRACTISE_TAB_EVENT = 6;
    public static final byte POSITION_TEACHER_PRACTISE_TAB_PUBLISH_HW = 7;
    public static final byte POSITION_TEACHER_PRACTISE_TAB_MESSAGE = 8;
    public static final byte POSITION_TEACHER_CLASS_TAB_LIVE = 9;
    public static final byte POSITION_TEACHER_CLASS_TAB_RANK = 10;
    public static final byte POSITION_TEACHER_CLASS_TAB_ANNOUCEMENT = 11;
    public static final byte POSITION_TEACHER_CLASS_TAB_POCKET_BOOK = 12;
    public static final byte POSITION_TEACHER_CLASS_TAB_INTERACT_CLASS = 13;
    /**
     * 17 is out of sequence with the surrounding class tab entries 9 to 13, so look positions up
     * by name, not by declaration order.
     */
    public static final byte POSITION_TEACHER_CLASS_TAB_COURSEPLAN = 17;
    public static final byte POSITION_TEACHER_ME_TAB_CREDIT = 14;
    public static final byte POSITION_TEACHER_ME_TAB_MESSION = 15;
    public static final byte POSITION_TEACHER_ME_TAB_EVENT = 16;
    public static final byte POSITION_TEACHER_ME_TAB_ABOUT = 18;
    public static final byte POSITION_TEACHER_WORKBENCH_TAB = 19;



    /**
     * 101 and 102 sit apart from the 1 to 19 range; any new code must stay at or below 127 to fit
     * the byte.
     */
    public static final byte POSITION_TEACHER_ME_TAB_APP_UPDATE = 101;
    public static final byte POSITION_TEACHER_ME_TAB_NEW_UPDATE_LOG = 102;

    public int id;
    public boolean isConsume;
    public boolean isRelated;
    public int count;
    public byte position;
    /**
     * Left unset, type reads 0 and matches neither TYPE_RED_DOT nor TYPE_NUM.
     */
    public byte type;
}
