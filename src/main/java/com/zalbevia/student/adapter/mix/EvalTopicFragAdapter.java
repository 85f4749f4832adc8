/*
 * Serves evaluation topics to a ViewPager. It reads both the page count and each topic from the
 * EvaluationManager singleton on every call, not from a list it holds. Each page gets a Bundle
 * with its index and mode 1. A topic with mediaType 5 gets a MixSplitFragment, and any other topic
 * gets a MixScrollFragment. POSITION_NONE makes the pager rebuild all fragments whenever the data
 * changes.
 */
package com.zalbevia.student.adapter.mix;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.mix.MixScrollFragment;
import com.zalbevia.student.fragment.mix.MixSplitFragment;
import com.zalbevia.student.manager.EvaluationManager;
import com.zalbevia.student.response.vo.Topic;

/**
 * 用于评测展示topic的fragment adapter，会根据topic的mediaType分别加载对应的scroll或split fragment
 */
public class EvalTopicFragAdapter extends FragmentStatePagerAdapter {

    /**
     * Taken once per adapter, but its topic list is read on every call, so changes to that list
     * show after notifyDataSetChanged.
     */
    EvaluationManager evaluationManager = EvaluationManager.getInstance();

    public EvalTopicFragAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {

        // Each element is cast to Topic, so the manager's list must hold Topic objects. The pager
        // asks only for positions from 0 to getCount() - 1.
        Topic topic = (Topic) evaluationManager.getTopics().get(i);

        Bundle bundle = new Bundle();
        bundle.putInt("TOPIC_INDEX", i);
        // Every topic page gets mode 1; no other mode is set here.
        bundle.putInt("FRAGMENT_MODE", 1);

        if (topic.mediaType == 5) {
            MixSplitFragment mixQuestionFragment = new MixSplitFragment();
            mixQuestionFragment.setArguments(bundle);
            return mixQuestionFragment;
        } else {
            MixScrollFragment mixQuestionFragment = new MixScrollFragment();
            mixQuestionFragment.setArguments(bundle);
            return mixQuestionFragment;
        }
    }

    @Override
    public int getCount() {
        return evaluationManager.getTopics().size();
    }

    /**
     * 处理FragmentPagerAdapter 在finishUpdate时 报出空指针异常的问题
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            // The caught exception is printed to standard output, and the pager goes on.
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
