/*
 * Pairs a view type integer with an entity of any type T.
 */
package com.zalbevia.student.response.vo;

// 多类型recyclerview的放置数据的统一类型
public class BaseMultipleItem<T> {
    public int viewType;
    public T entity;
}
