/*
 * Names a tag by a long ID, with type one of the three byte codes, 1 to 3.
 */
package com.zalbevia.teacher.response.vo.aiexercise;

public class Tag {

    public static final byte STRUCTURE = 1;
    public static final byte KNOWLEDGE = 2;
    public static final byte ABILITY = 3;

    public long id;
    public String name;
    public byte type;
}
