/*
 * Fills a grid or list cell for each question of a homework answer sheet. Each cell shows a
 * 1-based index and an icon for its state. The icon is neutral when the student's homework is
 * rejected with status 1 or when the adapter is in preview mode, and otherwise shows right or
 * wrong. The click callback is supplied later through setItemOnClickListener and is read at click
 * time, so it may be set after the list is shown.
 */
package com.zalbevia.teacher.adapter.qb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.listener.ItemOnClickListener;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.utils.QBQuestionUtils;

import java.util.List;

public class QBHwReportCardAdapter extends ArrayAdapter<QBQuestion> {
	private Context context;
	private LayoutInflater inflater;
	private ItemOnClickListener itemOnClickListener;
	/**
	 * When true, the right/wrong result is hidden and every cell shows the neutral icon, unless
	 * the rejected case already applies.
	 */
	private boolean isPreview;

	public QBHwReportCardAdapter(Context context, int resource, List<QBQuestion> objects,boolean isPreview) {
		super(context, resource, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.isPreview = isPreview;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		final QBQuestion question = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.te_item_hw_reportcard, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.bgLayout = convertView.findViewById(R.id.item_reportCard_layout);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_reportCard_img);
			viewHolder.scoreTV = (TextView) convertView.findViewById(R.id.item_reportCard_score);
			viewHolder.commentImg = (ImageView) convertView.findViewById(R.id.item_reportCard_comment);
			viewHolder.indexTV = (TextView) convertView.findViewById(R.id.item_reportCard_index);
		} else {
			// A recycled cell reuses its holder, so every view below is reset on each bind and
			// keeps no state from the row it showed before.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.bgLayout.setSelected(false);
		// A new listener is attached on each bind so that the captured position and question
		// belong to the row now shown and not to the recycled one.
		viewHolder.bgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(position, question);
				}
			}
		});

		// Position is 0-based and the label is 1-based, so the first row shows "1".
		viewHolder.indexTV.setText((position + 1) + "");
		viewHolder.commentImg.setVisibility(View.GONE);

		// Runs after the shared resets so that it decides only the score visibility and the icon.
		updateObjectiveView(viewHolder, question);

		return convertView;
	}

	/**
	 * 更新客观题评分
	 *
	 * @param viewHolder
	 * @param question
	 */
	private void updateObjectiveView(ViewHolder viewHolder, QBQuestion question) {

		viewHolder.scoreTV.setVisibility(View.GONE);

		// Read from the manager on every cell bind. A null homework skips the rejected branch and
		// falls back to preview or correctness.
		final StudentHomework studentHomework = HomeworkManager.GetInstance(context).getStudentHomework();
		// 打回状态
		if (studentHomework != null && studentHomework.status == 1
				&& studentHomework.isRejected) {
			viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
		} else {
			// The correctness check is reached only outside preview and outside the rejected
			// state.
			if(isPreview)  viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
			else  viewHolder.imageView.setImageResource(QBQuestionUtils.isCorrectOfAnswer(question) ? R.drawable.btn_scantron_r
			: R.drawable.btn_scantron_f);
		}
	}

	/**
	 * With no listener set, or after it is set to null, taps on a cell do nothing.
	 */
	public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

	class ViewHolder {
		View bgLayout;
		ImageView imageView;
		ImageView commentImg;// 评论标记
		TextView scoreTV;
		TextView indexTV;
	}
}
