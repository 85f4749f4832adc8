/*
 * Provides one ExerciseListFragment page per tab title. Each page position maps to a homework type
 * code, which the fragment gets in its arguments.
 */
package com.zalbevia.student.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.ExerciseListFragment;

import java.util.ArrayList;
import java.util.List;

public class ExerciseListFragAdapter extends FragmentStatePagerAdapter {

    public static final byte TYPE_LISTEN_READ = 1;
    public static final byte TYPE_VOD = 2;
    public static final byte TYPE_CLICK_READ = 3;
    public static final byte TYPE_MIX = 4;
    public static final byte TYPE_MIX_CONTENT = 5;

    public static final String HW_TYPE = "HW_TYPE";

    private List<String> typeTags = new ArrayList<>();

    public ExerciseListFragAdapter(FragmentManager fm, List<String> typeTags) {
        super(fm);
        this.typeTags = typeTags;
    }

    @Override
    public Fragment getItem(int position) {
        byte itemType = TYPE_LISTEN_READ;
        // Positions 0 to 4 map to types 1 to 5 in order, and any later position keeps the
        // TYPE_LISTEN_READ default, e.g. a sixth tag at position 5 also gets type 1.
        switch (position) {
            case 0:
                itemType = TYPE_LISTEN_READ;
                break;
            case 1:
                itemType = TYPE_VOD;
                break;
            case 2:
                itemType = TYPE_CLICK_READ;
                break;
            case 3:
                itemType = TYPE_MIX;
                break;
            case 4:
                itemType = TYPE_MIX_CONTENT;
                break;
            default:
                break;
        }
        return newInstance(itemType);
    }

    @Override
    public int getCount() {
        // The page count follows the tag list and not the five types, so the list decides how many
        // pages exist.
        return typeTags.size();
    }

    public CharSequence getPageTitle(int position) {
        return typeTags.get(position);
    }

    public ExerciseListFragment newInstance(byte type) {
        ExerciseListFragment fragment = new ExerciseListFragment();
        Bundle args = new Bundle();
        // The type is stored as a string under HW_TYPE, e.g. TYPE_CLICK_READ becomes "3", so the
        // fragment has to read it as a string.
        args.putString(HW_TYPE, ""+type);
        fragment.setArguments(args);
        return fragment;
    }

}
