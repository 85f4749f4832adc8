/*
 * Pages through the current homework's topics, one fragment per topic, reading the topic list and
 * student status from the HomeworkManager singleton. Each page gets a bundle with its topic index
 * and a mode number. Topics with mediaType 5 get a MixSplitFragment and all others get a
 * MixScrollFragment. Because getItemPosition always returns POSITION_NONE, every data-set change
 * rebuilds all pages, so each mode is recomputed from the current status.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.mix.MixScrollFragment;
import com.zalbevia.student.fragment.mix.MixSplitFragment;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Topic;

public class HwCommonFragAdapter extends FragmentStatePagerAdapter {
	HomeworkManager homeworkManager;

	public HwCommonFragAdapter(Context context, FragmentManager fm) {
		super(fm);
		homeworkManager = HomeworkManager.GetInstance(context);
	}

	@Override
	public Fragment getItem(int position) {
		Topic topic = homeworkManager.getHomework().topics.get(position);

		Bundle bundle = new Bundle();
		bundle.putInt("TOPIC_INDEX", position);
		// Mode 2 is chosen only when the student homework status is 1 and this topic is not yet
		// confirmed. For example, status 1 with a confirmed topic gives mode 3, and so does any
		// other status.
		if (homeworkManager.getStudentHomework().status == 1 && !topic.isConfirmed) {
			bundle.putInt("FRAGMENT_MODE", 2);
		} else {
			bundle.putInt("FRAGMENT_MODE", 3);
		}
		if (topic.mediaType == 5) {
			MixSplitFragment fragment = new MixSplitFragment();
			fragment.setArguments(bundle);
			return fragment;
		} else {
			MixScrollFragment fragment = new MixScrollFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

	}

	@Override
	public int getCount() {
		return homeworkManager.getHomework().topics.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {

		try {
			// A NullPointerException from the superclass is caught and printed, so a failed commit
			// does not end paging.
			super.finishUpdate(container);
		} catch (NullPointerException nullPointerException) {
			System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
		}

	}

	// 返回POSITION_NONE，代表着它们需要被刷新
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
