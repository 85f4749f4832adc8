/*
 * Finish condition that names a homework by object and by id; type is boxed and may be null.
 */
package com.zalbevia.student.response.vo;

public class FinishConfig {

    public final static byte TYPE_FINISH_HW = 1;

    public Homework homework;
    public int homeworkId;
    public Byte type;
    public String typeStr;

}
