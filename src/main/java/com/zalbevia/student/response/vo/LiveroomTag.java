package com.zalbevia.student.response.vo;

/**
 * Names a tag by id and carries an isSelected flag, a mutable field that starts false.
 */
public class LiveroomTag {
    public int id;
    public String name;
    public boolean isSelected;

}
