/*
 * Deferred resume step for the click-read screen that works only through the fragment's fields and
 * holds no state of its own.
 */
package com.zalbevia.student.fragment;

/**
 * Runs once the pages have been laid out after a resume: marks the current region again and, unless
 * auto-play is to be skipped, lets the screen play the current question.
 */
class ClickReadResumeRunnable implements Runnable {

    private final ClickReadFragment fragment;

    ClickReadResumeRunnable(ClickReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The view is null once the fragment has been torn down before this ran; in that case
        // nothing is refreshed or played.
        if (fragment.getView() == null) {
            return;
        }
        fragment.refreshSelection(true);
        if (!fragment.skipAutoPlay && fragment.pageListener != null) {
            fragment.pageListener.onSelectionChanged();
        }
    }
}
