/*
 * An inventory item with its stack count, optional expiry time and a status from the STATUS_
 * constants.
 */
package com.zalbevia.student.response.vo;

public class StackedItem {

    public long studentItemId;
    public Item item;
    public int stackCount;
    public Long expireTime;
    public byte status;

    public static final byte STATUS_AVAILABLE = 1;
    public static final byte STATUS_EQUIPPING = 2;
    public static final byte STATUS_EXPIRED = 11;
    public static final byte STATUS_CONSUMED = 12;
}
