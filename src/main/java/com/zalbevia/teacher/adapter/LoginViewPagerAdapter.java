/*
 * Pages through a caller-supplied list of ready-made views, adding each list view itself to the
 * pager rather than inflating a copy, so that view must not already have another parent.
 * POSITION_NONE makes notifyDataSetChanged recreate every page from the list.
 */
package com.zalbevia.teacher.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoginViewPagerAdapter extends PagerAdapter {

	private List<View> listViews;

	public LoginViewPagerAdapter(List<View> listViews) {
		this.listViews = new ArrayList<View>();
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		container.addView(view);
		return view;
	}


}
