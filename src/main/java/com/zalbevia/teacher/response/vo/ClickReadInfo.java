/*
 * A plain bean whose four float edges are read and written through getters and setters.
 */
package com.zalbevia.teacher.response.vo;

/**
 * The click area of a click-read question on its page image; each edge is a fraction (0..1) of
 * the image's width or height.
 */
public class ClickReadInfo {

    /**
     * Being a fraction, an edge converts to pixels by multiplying with the image size: left 0.25
     * on an 800 px wide image is 200 px.
     */
    private float left;

    private float top;

    private float right;

    private float bottom;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
