/*
 * Pages through the topics of the homework held by HomeworkManager, one ClickReadItemFragment per
 * topic.
 */
package com.zalbevia.teacher.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.teacher.fragment.ClickReadItemFragment;
import com.zalbevia.teacher.manager.HomeworkManager;

public class ClickReadFragAdapter extends FragmentStatePagerAdapter {

	public static final String POSITION = "POSITION";
	private HomeworkManager homeworkManager;

	public ClickReadFragAdapter(FragmentManager fm) {
		super(fm);
		homeworkManager = HomeworkManager.GetInstance();
	}

	@Override
	public Fragment getItem(int position) {
		return newInstance(position);
	}

	@Override
	public int getCount() {
		// The page count is read from the manager on each call, so a homework must be loaded
		// before the pager uses this adapter.
		return homeworkManager.getHomework().topics.size();
	}
	
	private Fragment newInstance(int position) {
		ClickReadItemFragment s = new ClickReadItemFragment();
		Bundle arguments = new Bundle();
		// The fragment gets only its topic index under POSITION.
		arguments.putInt(POSITION, position);
		s.setArguments(arguments);
		return s;
	}
}
