/*
 * A set of preset comments tied to one score ratio.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class DefaultComment {

    public double scoreRatio;

    public List<String> comments;
}
