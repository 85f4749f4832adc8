/*
 * Wraps its own HwClickReadRecordClickListener for the same activity and passes every click on, so
 * re-recording follows the same start and stop toggle and writes to the same answer path as the
 * first recording.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * "Record again": records the current question anew in place of its earlier recording.
 */
class HwClickReadReRecordClickListener implements View.OnClickListener {

    private final HwClickReadRecordClickListener recordListener;

    HwClickReadReRecordClickListener(HwClickReadActivity activity) {
        this.recordListener = new HwClickReadRecordClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        recordListener.onClick(v);
    }
}
