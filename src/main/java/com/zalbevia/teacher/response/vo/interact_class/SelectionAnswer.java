/*
 * The solution strings a user chose for a selection quiz.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class SelectionAnswer {

    public List<String> solutions;
}
