package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 选择题数据
 */
public class SelectionQuizData {

    /**
     * 选项。比如 [“指导者”，“守护者”，“促进者”]
     */
    public List<String> options;
    /**
     * a,b,c
     */
    public List<String> solutions;
}
