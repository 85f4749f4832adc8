/*
 * Pages over a fixed list of ready-made views, adding each view to the pager when its page is
 * created and removing it when the page is destroyed.
 */
package com.zalbevia.student.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoginViewPagerAdapter extends PagerAdapter {

    private List<View> listViews = new ArrayList<>();// content

    public LoginViewPagerAdapter(List<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listViews.get(position);
        // The stored view itself is added, so it must have no other parent; because destroyItem
        // removes it, it can be added again later.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // rebuild it.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page key is the view itself, so an identity check is enough.
        return arg0 == arg1;
    }
}
