/*
 * Wraps one int image resource, given at construction.
 */
package com.zalbevia.student.response.vo;

public class EquityVO {

    public int imageResource;

    public EquityVO(int imageResource) {
        this.imageResource = imageResource;

    }
}
