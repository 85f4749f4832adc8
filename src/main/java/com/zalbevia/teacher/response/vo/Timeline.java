/*
 * A start and stop pair of ints marking one span.
 */
package com.zalbevia.teacher.response.vo;

public class Timeline {
    public int start;
    public int stop;
}
