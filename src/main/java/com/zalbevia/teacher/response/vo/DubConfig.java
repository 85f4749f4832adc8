/*
 * Dubbing settings: a record length and a speed rate.
 */
package com.zalbevia.teacher.response.vo;

public class DubConfig {

    public long recordLength;
    public double speedRate;

}
