/*
 * Turns questions into time-ordered rows for a lyric-style view. getLrcRows gathers the rows built
 * by createRows, at most one per question that has a timeline, then sorts them by start time; each
 * row's time label comes from timeToString.
 */
package com.zalbevia.teacher.view.lrcview;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultLrcBuilder implements ILrcBuilder {
    @Override
    public List<LrcRow> getLrcRows(List<Question> questions) {
        List<LrcRow> rows = new ArrayList<>();
        for (Question question : questions) {
            for (LrcRow lrcLine : createRows(question))
                rows.add(lrcLine);
        }
        // The sort uses LrcRow.compareTo, so rows end up ascending by start milliseconds.
        if (rows.size() > 0) {
            Collections.sort(rows);
        }
        return rows;
    }

    private List<LrcRow> createRows(Question question) {
        List<LrcRow> rows = new ArrayList<>();
        if (question.timeline != null) {
            StringBuilder contentBuilder = new StringBuilder();
            if (question.foreignText != null) {
                contentBuilder.append(question.foreignText);
                // Native text goes on a second line only when it is non-empty and differs from the
                // app string resource te_string_id1401.
                if (StringUtils.isNotEmpty(question.nativeText)
                        && !StringUtils.equals(question.nativeText, Utils.getApp().getString(R.string.te_string_id1401)))
                    contentBuilder.append("\n" + question.nativeText);
            } else {
                // Without foreign text, the content is the native text alone, or empty.
                if (StringUtils.isNotEmpty(question.nativeText))
                    contentBuilder.append(question.nativeText);
            }
            rows.add(new LrcRow(timeToString(question.timeline.start), question.timeline.start, contentBuilder.toString()));
        }

        return rows;
    }


    /**
     * Formats milliseconds as minutes:seconds.millis with no padding and drops whole hours, so
     * 83045 gives "1:23.45".
     */
    private String timeToString(long tempTime) {
        long MS = tempTime % 1000;
        long SS = tempTime / 1000 % 60;
        long MM = tempTime / 1000 / 60 % 60;
        return String.valueOf(MM) + ":" + String.valueOf(SS) + "." + String.valueOf(MS);
    }

}
