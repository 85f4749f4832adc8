/*
 * Generic wrapper pairing an int viewType with an entity of any type T.
 */
package com.zalbevia.teacher.response.vo;

public class BaseMultipleItem<T> {
    public int viewType;
    public T entity;
}
