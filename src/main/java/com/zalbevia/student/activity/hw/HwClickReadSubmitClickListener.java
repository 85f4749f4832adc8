/*
 * Checks the homework asynchronously behind a transparent loading view, then either shows the
 * returned message or stops audio and opens HwPreviewActivity with the student homework and the
 * homework.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

import org.apache.commons.lang.StringUtils;

/**
 * "Submit": checks the homework, then opens the preview screen, which submits it.
 */
class HwClickReadSubmitClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadSubmitClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ignored while a recording is still running.
        if (activity.isRecording) {
            return;
        }
        activity.showLoading(null, HwClickReadActivity.STYLE_TRANSPARENT);
        activity.checkHwAsync(new HwBaseActivity.CheckHwListener() {
            @Override
            public void onResult(String errorMessage) {
                activity.hideLoading();
                // A non-empty message means the check failed and the user stays here; an empty or
                // null message counts as passed.
                if (StringUtils.isNotEmpty(errorMessage)) {
                    activity.showText(errorMessage);
                } else {
                    activity.mediaManager.stopPlayAudio();
                    HwPreviewActivity.Start(activity, activity.homeworkManager.getStudentHomework(), activity.homeworkManager.getHomework());
                }
            }
        });
    }
}
