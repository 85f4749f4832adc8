/*
 * Splits a fluency score into speed, pause and overall parts.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Fluency {

    public int speed;
    public int pause;
    public int overall;
}
