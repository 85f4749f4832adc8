/*
 * Holder of a book id and a byte book type.
 */
package com.zalbevia.student.VAPPSdk.vo;

public class RouteParams {
    public int bookId;
    public byte bookType;
}
