/*
 * Each run only calls hideMaskIfDone on the activity passed in; the decision, and any further
 * posting of the check, belong to that method.
 */
package com.zalbevia.student.activity.hw;

/**
 * The delayed mask check of HwClickReadActivity: hides the mask once done, else posts itself again.
 */
class HwClickReadMaskRunnable implements Runnable {

    private final HwClickReadActivity activity;

    HwClickReadMaskRunnable(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideMaskIfDone();
    }
}
