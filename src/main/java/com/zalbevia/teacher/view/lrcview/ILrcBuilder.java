/*
 * Contract for turning questions into timed rows for display.
 */
package com.zalbevia.teacher.view.lrcview;

import com.zalbevia.teacher.response.vo.Question;

import java.util.List;

public interface ILrcBuilder {
    List<LrcRow> getLrcRows(List<Question>  questions);
}
