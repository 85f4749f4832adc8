/*
 * Plain holder of a question's click-read rectangle, set and read only through its getters and
 * setters. The four floats are independent, and nothing here keeps left below right or top below
 * bottom, or any edge between 0 and 1.
 */
package com.zalbevia.student.response.vo;

/**
 * Click-read region of a question on its page image. The edges are fractions of the image size:
 * left 0.1 and right 0.3 on a 1000px-wide image give a 200px-wide region at x=100.
 */
public class ClickReadInfo {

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
