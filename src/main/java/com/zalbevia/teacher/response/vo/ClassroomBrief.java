/*
 * A short classroom entry with id, name and capacity.
 */
package com.zalbevia.teacher.response.vo;

public class ClassroomBrief {

    public long id;
    public String name;
    public int capacity;

}
