/*
 * Supplies pager pages from a topic list. getItem builds a new MixScrollFragment for a position
 * and passes only that position in its arguments, not the Topic itself. Because this is a
 * FragmentStatePagerAdapter, pages away from the current one may be destroyed and later rebuilt
 * through another getItem call.
 */
package com.zalbevia.student.adapter.pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.mix.MixScrollFragment;
import com.zalbevia.student.response.vo.Topic;

import java.util.List;

/**
 * One MixScrollFragment page per homework topic. The fragment gets the topic's index in its
 * arguments under TOPIC_INDEX.
 */
public class TopicPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TOPIC_INDEX = "TOPIC_INDEX";

    private final Context context;
    private final List<Topic> topics;

    public TopicPagerAdapter(FragmentManager fm, Context context, List<Topic> topics) {
        super(fm);
        this.context = context;
        this.topics = topics;
    }

    @Override
    public Fragment getItem(int position) {
        MixScrollFragment fragment = new MixScrollFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TOPIC_INDEX, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return topics == null ? 0 : topics.size();
    }

    public Topic getTopic(int position) {
        return topics.get(position);
    }
}
