/*
 * Groups three callback interfaces that EditPannel stores through its setters. The filter and
 * speed listeners have a single method each, so lambdas can implement them.
 */
package com.zalbevia.student.txvideosdk.videoeditor;

import android.graphics.Bitmap;

/**
 * Listeners of the video editor's EditPannel.
 */
public interface Edit {

    /**
     * The cut range: KeyDown when a handle is grabbed, KeyUp with the new range in ms when it is
     * let go.
     */
    interface OnCutChangeListener {
        void onCutChangeKeyDown();

        void onCutChangeKeyUp(int startTime, int endTime);
    }

    interface OnFilterChangeListener {
        void onFilterChange(Bitmap bitmap);
    }

    interface OnSpeedChangeListener {
        void onSpeedChange(float speedLevel);
    }
}
