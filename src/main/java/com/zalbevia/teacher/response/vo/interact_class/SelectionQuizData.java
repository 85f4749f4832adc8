/*
 * Selection quiz data: the option strings and the solution strings.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class SelectionQuizData {

    public List<String> options;
    public List<String> solutions;
}
