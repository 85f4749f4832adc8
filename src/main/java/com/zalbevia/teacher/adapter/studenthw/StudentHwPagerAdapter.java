/*
 * Supplies two pages, each a new StudentHwListFragment that receives its page position under the
 * JUDGE_STATUS key.
 */
package com.zalbevia.teacher.adapter.studenthw;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.teacher.fragment.StudentHwListFragment;

public class StudentHwPagerAdapter extends FragmentStatePagerAdapter {
    public final static String JUDGE_STATUS = "JUDGE_STATUS";

    public StudentHwPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        StudentHwListFragment fragment = new StudentHwListFragment();
        Bundle bundle = new Bundle();
        // Page 0 gets status 0 and page 1 gets 1; arguments set here survive fragment recreation.
        bundle.putInt(JUDGE_STATUS, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the status values passed through getItem.
        return 2;
    }
}
