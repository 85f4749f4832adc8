/*
 * Holds the book id and book type passed along when routing.
 */
package com.zalbevia.teacher.VAPPSdk.vo;

/**
 * 路由时使用的参数
 *
 */
public class RouteParams {
    public int bookId;
    public byte bookType;
}
