/*
 * Student's choice answer, given as the ids of the selected options.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class SelectionData {
    public List<String> selectionIds; // 选中的选项id
}
