/*
 * View contract: shows timed rows, reports user seeks to a listener, and scrolls to a given time.
 */
package com.zalbevia.teacher.view.lrcview;

import java.util.List;

public interface ILrcView {
    interface LrcViewListener
    {
        void onLrcSeeked(int newPosition, LrcRow row);
    }

    void setListener(LrcViewListener listener);

    void setLrc(List<LrcRow> mLrcRows);

    void seekLrcToTime(long time);
}
