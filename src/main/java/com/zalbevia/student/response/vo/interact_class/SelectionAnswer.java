/*
 * A selection question's answer: the chosen solutions as strings.
 */
package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 选择问题答案
 */
public class SelectionAnswer {


    public List<String> solutions;
}
