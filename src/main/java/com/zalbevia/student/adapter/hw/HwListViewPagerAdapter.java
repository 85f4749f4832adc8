/*
 * Supplies one HwListFragment per entry in typeList, giving each fragment its entry through
 * setData plus the shared classId. getItem builds a new fragment on each call, because
 * FragmentStatePagerAdapter calls it whenever a page needs creating. The page count equals the
 * list size.
 */
package com.zalbevia.student.adapter.hw;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.HwListFragment;

import java.util.List;

public class HwListViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Integer> typeList;
    private Integer classId;

    public HwListViewPagerAdapter(FragmentManager fm, List<Integer> typeList, Integer classId) {
        super(fm);
        this.typeList = typeList;
        this.classId = classId;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Fragment getItem(int position) {
        HwListFragment hwListFragment = new HwListFragment();
        hwListFragment.setData(typeList.get(position));
        hwListFragment.setClassId(classId);
        return hwListFragment;
    }

}
