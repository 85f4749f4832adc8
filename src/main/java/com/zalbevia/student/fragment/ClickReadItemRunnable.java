/*
 * Deferred page setup for the click-read pager: it holds the adapter and one page's topic, and
 * when run it places that topic's overlays first and then asks the adapter to start the first
 * topic.
 */
package com.zalbevia.student.fragment;

import com.zalbevia.student.response.vo.Topic;

/**
 * Runs shortly after a page is made, once its image has a size: lays the click regions over the
 * page, then selects the first question on the first page made.
 */
class ClickReadItemRunnable implements Runnable {

    private final ClickReadFragment.ReadPagerAdapter adapter;
    private final Topic topic;

    ClickReadItemRunnable(ClickReadFragment.ReadPagerAdapter adapter, Topic topic) {
        this.adapter = adapter;
        this.topic = topic;
    }

    @Override
    public void run() {
        adapter.addOverlays(topic);
        adapter.startFirstTopic();
    }
}
