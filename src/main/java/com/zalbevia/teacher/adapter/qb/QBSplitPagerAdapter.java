/*
 * Pager adapter for the sub-questions of a split question, holding one plain View per page instead
 * of fragments. Each page inflates a wrapper layout and fills it with a new QBQuestionView built
 * for that question. The view is told whether the display is finished, and that flag is fixed at
 * construction from the mode. The page object handed to the ViewPager is the inflated view itself.
 */
package com.zalbevia.teacher.adapter.qb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zalbevia.student.R;
import com.zalbevia.teacher.fragment.qb.BaseQBFragment;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.view.qbquestion.QBQuestionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBSplitPagerAdapter extends PagerAdapter {
	private List<QBQuestion> questionList;
	private Context context;
	private Map<Integer, View> viewMap;
	private int mode;
	private boolean isFinished;
	private LayoutInflater inflater;

	public QBSplitPagerAdapter(Context c, List<QBQuestion> q, int m) {
		questionList = q;
		context = c;
		mode = m;
		// Fixed at construction, so changing the mode means building a new adapter.
		isFinished = mode == BaseQBFragment.MODE_FINISHED;
		viewMap = new HashMap<Integer, View>();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the content view itself as the page key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added to the container.
		container.removeView((View) object);
		viewMap.remove(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View contentView;
		QBQuestion q = questionList.get(position);
		// The page is inflated with no parent and then added to the container by hand, before its
		// content is filled in.
		contentView = inflater.inflate(R.layout.te_item_qb_split_pager, null);
		container.addView(contentView);
		LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout);
		QBQuestionView questionView = new QBQuestionView(context);
		// A new question view is created for every page instance, so a page that is destroyed and
		// shown again is rebuilt from the question.
		questionView.updateQBQuestion(q, isFinished);
		questionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.addView(questionView);

		return contentView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is dropped and rebuilt on notifyDataSetChanged.
		return POSITION_NONE;
	}
}
