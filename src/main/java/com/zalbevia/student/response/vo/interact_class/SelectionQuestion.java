package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 选择题问题
 */
public class SelectionQuestion {

    /**
     * 选项
     */
    public List<String> options;

    /**
     * 答案
     */
    public List<String> solutions;
}
