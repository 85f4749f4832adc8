/*
 * A live room tag with id and name plus a selection flag.
 */
package com.zalbevia.teacher.response.vo;

public class LiveroomTag {
    public int id;
    public String name;

    // custom field
    public boolean isSelected;
}
