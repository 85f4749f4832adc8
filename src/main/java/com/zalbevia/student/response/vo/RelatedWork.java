/*
 * Links a related work, currently only a student homework, to its type.
 */
package com.zalbevia.student.response.vo;

public class RelatedWork {

    public static final byte TYPE_STUDENT_HW = 1;

    public Byte type;
    public StudentHomework studentHomework;
}
