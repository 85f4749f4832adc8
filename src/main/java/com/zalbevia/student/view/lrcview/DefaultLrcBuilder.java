/*
 * Builds one LrcRow per question that has a timeline, keyed by the timeline start, then sorts the
 * rows; createRow picks the row text and timeToString makes its time label.
 */
package com.zalbevia.student.view.lrcview;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.teacher.view.lrcview.LrcRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Turns questions into timed lyric rows, one per question with a timeline, sorted by start time.
 * The native-language text goes on a second line only when translations are shown.
 */
public class DefaultLrcBuilder {

    public List<LrcRow> getLrcRows(List<Question> questions, boolean isShowTrans) {
        List<LrcRow> rows = new ArrayList<>();
        // questions must not be null; an empty list gives an empty result.
        for (Question question : questions) {
            LrcRow row = createRow(question, isShowTrans);
            if (row != null) {
                rows.add(row);
            }
        }
        if (rows.size() > 0) {
            Collections.sort(rows);
        }
        return rows;
    }

    /**
     * Null for a question without a timeline.
     */
    private LrcRow createRow(Question question, boolean isShowTrans) {
        // A question without a timeline is left out of the list rather than given a zero time.
        if (question.timeline == null) {
            return null;
        }
        StringBuilder contentBuilder = new StringBuilder();
        // Foreign text leads when present; otherwise the native text stands alone, and a question
        // with neither still gets a row with empty content.
        if (question.foreignText != null) {
            contentBuilder.append(question.foreignText);
            // The te_string_id1401 text marks a question without a translation.
            if (isShowTrans && StringUtils.isNotEmpty(question.nativeText)
                    && !StringUtils.equals(question.nativeText, Utils.getApp().getString(R.string.te_string_id1401))) {
                contentBuilder.append("\n").append(question.nativeText);
            }
        } else if (StringUtils.isNotEmpty(question.nativeText)) {
            contentBuilder.append(question.nativeText);
        }
        // The start value is passed twice: once formatted as the label and once raw.
        return new LrcRow(timeToString(question.timeline.start), question.timeline.start, contentBuilder.toString());
    }

    /**
     * Formats milliseconds as minutes:seconds.millis, e.g. 65432 gives "1:5.432".
     */
    private String timeToString(long time) {
        // The fields are not zero-padded: 65005 gives "1:5.5".
        long ms = time % 1000;
        long ss = time / 1000 % 60;
        long mm = time / 1000 / 60 % 60;
        return mm + ":" + ss + "." + ms;
    }
}
