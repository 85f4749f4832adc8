/*
 * Pairs a label string with a float recognition ratio.
 */
package com.zalbevia.student.VAPPSdk.vo;

public class LabelData {

    public String label;
    public float recogRatio;

}
