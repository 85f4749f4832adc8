/*
 * Provides one ClazzHwListFragment page per homework type in typeList, and every page gets the
 * same class id. getItem creates a new fragment each time it is called and passes the type and
 * class id as arguments, and getCount matches the list size. Because this is a
 * FragmentStatePagerAdapter, off-screen pages can be destroyed and later rebuilt through getItem.
 */
package com.zalbevia.teacher.adapter.classhw;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.teacher.fragment.ClazzHwListFragment;

import java.util.List;

/**
 * 班级作业列表适配器
 */
public class ClazzHwListPagerAdapter extends FragmentStatePagerAdapter {
    private int classId;
    private List<Byte> typeList;

    public ClazzHwListPagerAdapter(FragmentManager fm, List<Byte> typeList, int classId) {
        super(fm);
        this.typeList = typeList;
        this.classId = classId;
    }

    @Override
    public Fragment getItem(int position) {
        // The page position indexes typeList directly, so page order follows list order.
        Byte type = typeList.get(position);
        Fragment fragment = new ClazzHwListFragment();
        Bundle bundle = new Bundle();
        bundle.putByte("params_type", type);
        bundle.putInt("params_class_id", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }
}
