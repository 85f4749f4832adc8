/*
 * A course class with name, student limit and times; status starts at STATUS_NORMAL (1).
 */
package com.zalbevia.teacher.response.vo;

public class CourseClass {

    public static final byte STATUS_NORMAL = 1;

    public long id;

    public String name;

    public Byte status = STATUS_NORMAL;

    public long createTime;

    public int studentLimit;

    public long finishTime;

}
