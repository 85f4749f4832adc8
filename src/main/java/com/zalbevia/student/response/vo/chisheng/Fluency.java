/*
 * Fluency sub-scores of a result: overall, speed and pause, e.g. 94, 90 and 100.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Fluency {

    /**
     * overall : 94
     * speed : 90
     * pause : 100
     */

    public int overall;
    public int speed;
    public int pause;

}
