/*
 * Finish settings: a Homework object, its id, and a nullable type byte with text.
 */
package com.zalbevia.teacher.response.vo;

public class FinishConfig {
    public final static byte TYPE_FINISH_HW = 1;

    public Homework homework;
    public int homeworkId;

    public Byte type;
    public String typeStr;
}
