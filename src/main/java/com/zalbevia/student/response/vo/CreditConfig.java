/*
 * Pairs a credit type number with its display name.
 */
package com.zalbevia.student.response.vo;

public class CreditConfig {
    public int type;
    public String name;
}
