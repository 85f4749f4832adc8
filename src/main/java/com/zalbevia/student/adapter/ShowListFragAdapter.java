/*
 * Gives a ViewPager one ShowListFragment per tab, with tab count and titles from the typeTags
 * list. getItem maps the page position to a type code and builds a new fragment whose arguments
 * carry that code as a string under SHOW_TYPE. The arguments bundle is kept when
 * FragmentStatePagerAdapter saves and restores off-screen fragments.
 */
package com.zalbevia.student.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.ShowListFragment;

import java.util.ArrayList;
import java.util.List;

public class ShowListFragAdapter extends FragmentStatePagerAdapter {
    private List<String> typeTags;
    /**
     * Type codes assigned to page positions 0 to 3 in getItem.
     */
    public final static byte TYPE_RECOMMEND = 1;
    public final static byte TYPE_NEW = 2;
    public final static byte TYPE_POPULAR = 3;
    public final static byte TYPE_BEST = 4;
    public static final String SHOW_TYPE = "SHOW_TYPE";

    private List<ShowListFragment> fragmentList=new ArrayList<>();

    public ShowListFragAdapter(FragmentManager fm, List<String> typeTags) {
        super(fm);
        this.typeTags = typeTags;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return typeTags.get(position);
    }

    @Override
    public Fragment getItem(int p) {
        // Positions past 3 keep this default and load the recommend type; with five tags, page 4
        // gets type 1.
        byte type = 1;
        switch (p) {
            case 0:
                type = TYPE_RECOMMEND;
                break;

            case 1:
                type = TYPE_NEW;
                break;

            case 2:
                type = TYPE_POPULAR;
                break;
            case 3:
                type = TYPE_BEST;
                break;
        }
        return newInstance(type);

    }

    @Override
    public int getCount() {
        return typeTags.size();
    }

    public ShowListFragment newInstance(byte type) {
        ShowListFragment fragment = new ShowListFragment();
        Bundle args = new Bundle();
        // Stored as text, "1" to "4", so the fragment reads it back as a string, not a byte.
        args.putString(SHOW_TYPE, String.valueOf(type));
        fragment.setArguments(args);
        return fragment;
    }

}
