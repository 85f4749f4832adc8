/*
 * Pages over the topics of the homework currently held by HomeworkManager, and each page gets a
 * new ClickReadItemFragment set to one topic.
 */
package com.zalbevia.student.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.ClickReadItemFragment;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Topic;

import java.util.ArrayList;
import java.util.List;

public class ClickReadFragAdapter extends FragmentStatePagerAdapter {

	public static final String POSITION = "POSITION";

	private HomeworkManager homeworkManager = HomeworkManager.GetInstance();
	/**
	 * Filled once in the constructor, so the page count and topics reflect the homework at that
	 * moment, and later changes to the manager's list are not seen.
	 */
	private List<Topic> topicList = new ArrayList<>();

	public ClickReadFragAdapter(FragmentManager fm) {
		super(fm);
		topicList.addAll(homeworkManager.getHomework().topics);
	}
	
	@Override
	public Fragment getItem(int position) {
		return newInstance(position);
	}

	@Override
	public int getCount() {
		return topicList.size();
	}
	
	/**
	 * position must lie inside topicList, which holds as long as the pager asks only for positions
	 * below getCount.
	 */
	private Fragment newInstance(int position) {
		ClickReadItemFragment fragment = new ClickReadItemFragment();
		Topic topic = topicList.get(position);
		fragment.setTopic(topic);
		return fragment;
	}
}
