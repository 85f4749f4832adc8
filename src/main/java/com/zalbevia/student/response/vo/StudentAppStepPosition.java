/*
 * A step's position as x and y coordinates.
 */
package com.zalbevia.student.response.vo;

public class StudentAppStepPosition {
    public double x;
    public double y;
}
