/*
 * Dubbing settings: a record length and a speed rate.
 */
package com.zalbevia.student.response.vo;

public class DubConfig {
    public long recordLength;
    public double speedRate;
}
