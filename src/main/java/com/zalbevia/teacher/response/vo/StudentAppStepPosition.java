/*
 * Position of a step in the student app, as x and y coordinates held as doubles.
 */
package com.zalbevia.teacher.response.vo;

public class StudentAppStepPosition {

    // x轴方向坐标
    public double x;
    // y轴方向坐标
    public double y;
}
