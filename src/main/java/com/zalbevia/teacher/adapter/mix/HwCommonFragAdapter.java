/*
 * Supplies one fragment per topic of the current homework, held in the shared HomeworkManager, to
 * a ViewPager. Each fragment gets the topic index and a mode in its arguments. A topic whose media
 * type is 5 gets the split layout and every other topic gets the scrolling layout. Returning
 * POSITION_NONE makes every refresh rebuild the pages from current topic state.
 */
package com.zalbevia.teacher.adapter.mix;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.teacher.fragment.mix.MixScrollFragment;
import com.zalbevia.teacher.fragment.mix.MixSplitFragment;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Topic;

public class HwCommonFragAdapter extends FragmentStatePagerAdapter {

    HomeworkManager homeworkManager;

    public HwCommonFragAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.homeworkManager = HomeworkManager.GetInstance(context);
    }


    @Override
    public Fragment getItem(int index) {

        // The position maps directly to an index in the topics list, so getCount and this lookup
        // must read the same homework.
        com.zalbevia.teacher.response.vo.Topic topic = homeworkManager.getHomework().topics.get(index);
        Bundle bundle = new Bundle();
        bundle.putInt("TOPIC_INDEX", index);

        // status 1: homework still open; mode 2 = start, mode 3 = finished
        if (homeworkManager.getStudentHomework().status == 1 && !topic.isConfirmed) {
            bundle.putInt("FRAGMENT_MODE", 2);
        } else {
            bundle.putInt("FRAGMENT_MODE", 3);
        }

        // The media type is compared after byteValue(), so a null mediaType throws here.
        if (topic.mediaType.byteValue() == 5) {
            MixSplitFragment mixSplitFragment = new MixSplitFragment();
            mixSplitFragment.setArguments(bundle);
            return mixSplitFragment;
        } else {
            MixScrollFragment mixScrollFragment = new MixScrollFragment();
            mixScrollFragment.setArguments(bundle);
            return mixScrollFragment;
        }
    }

    @Override
    public int getCount() {
        return homeworkManager.getHomework().topics.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the base finishUpdate is caught and printed, so the pager
        // carries on.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing fragment is reported as gone, so notifyDataSetChanged recreates them all
        // and getItem reads each topic's confirmation state afresh.
        return POSITION_NONE;
    }
}
