/*
 * Only onPageSelected does work; scroll progress and scroll state are ignored. Every page change
 * stops the audio before the topic is touched, and refresh always runs last.
 */
package com.zalbevia.student.activity.hw;

import androidx.viewpager.widget.ViewPager;

/**
 * Page changes of the click-read pager: a page swiped to makes its topic current (at its first
 * question), then the screen refreshes. A page reached because the current question moved there
 * keeps that question.
 */
class HwClickReadPageChangeListener implements ViewPager.OnPageChangeListener {

    private final HwClickReadActivity activity;

    HwClickReadPageChangeListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.mediaManager.stopPlayAudio();
        // Example: after Prev has moved the manager to a question of topic 1 and set page 1, the
        // index is already 1 and gotoTopic is skipped; a swipe from page 2 to page 3 leaves the
        // index at 2, so gotoTopic(3, true) runs.
        if (activity.homeworkManager.getCurTopicIndex() != position) {
            activity.homeworkManager.gotoTopic(position, true);
        }
        activity.refresh();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
