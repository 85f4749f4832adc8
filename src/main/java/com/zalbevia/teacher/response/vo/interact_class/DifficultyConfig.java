/*
 * Scoring settings. They default to two map points (0.55, 0.0) and (0.4, 1.0), with an excellent
 * threshold of 4.0 and a good threshold of 2.5.
 */
package com.zalbevia.teacher.response.vo.interact_class;

public class DifficultyConfig {

    public double scoreMapX1 = 0.55;
    public double scoreMapY1 = 0.0;
    public double scoreMapX2 = 0.4;
    public double scoreMapY2 = 1.0;
    public Double excellentThreshold = 4.0;
    public Double goodThreshold = 2.5;
}
