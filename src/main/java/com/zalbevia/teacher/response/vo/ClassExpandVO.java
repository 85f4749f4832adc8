/*
 * Group of classes with a name and a personCount that is set separately from the list.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class ClassExpandVO {
    public String name;
    public int personCount;
    public List<Clazz> clazzList;
}
