/*
 * An account string tagged with a type byte, either phone or common.
 */
package com.zalbevia.student.response.vo;

public class Account {

    public static byte TYPE_PHONE = 1;
    public static byte TYPE_COMMON = 2;

    public byte accountType;

    public String account;
}
