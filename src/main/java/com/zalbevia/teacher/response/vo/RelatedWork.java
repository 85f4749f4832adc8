/*
 * Related work item; type TYPE_STUDENT_HW marks studentHomework as its content.
 */
package com.zalbevia.teacher.response.vo;

public class RelatedWork {
    public static final byte TYPE_STUDENT_HW = 1;

    /**
     * 作业类型，1：学生作业
     */
    public Byte type;
    public StudentHomework studentHomework;
}
