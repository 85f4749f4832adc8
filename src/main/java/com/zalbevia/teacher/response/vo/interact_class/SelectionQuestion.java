/*
 * A selection question's options and its correct solutions.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class SelectionQuestion {

    public List<String> options;
    public List<String> solutions;
}
