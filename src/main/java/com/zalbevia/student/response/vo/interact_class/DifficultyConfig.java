/*
 * Scoring defaults: map points (0.55, 0.0) and (0.4, 1.0) plus thresholds 4 and 2.5, kept unless
 * the data sets them.
 */
package com.zalbevia.student.response.vo.interact_class;

public class DifficultyConfig {

    public double scoreMapX1 = 0.55;
    public double scoreMapY1 = 0.0;
    public double scoreMapX2 = 0.4;
    public double scoreMapY2 = 1.0;

    public double excellentThreshold = 4;
    public double goodThreshold = 2.5;
}
