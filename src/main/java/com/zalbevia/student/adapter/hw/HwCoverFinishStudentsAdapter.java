/*
 * Fills one list row per finished student with a portrait, a name, a star rating or a no-score
 * label, and an optional medal icon. Inflated rows are reused through a ViewHolder kept in the
 * view tag. The star count depends on the full score of the current student homework in
 * HomeworkManager, so that homework must be loaded before rows with a score are drawn.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.StudentHomeworkBrief;

import java.util.List;

public class HwCoverFinishStudentsAdapter extends ArrayAdapter<StudentHomeworkBrief> {
	private HomeworkManager homeworkManager;
	private LayoutInflater inflater;

	/**
	 * Caches the child views of one row, so a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		public ImageView portraitImageView;
		public TextView nameTextView;
		public TextView watchTextView;
		public TextView scoreTextView;
		public RatingBar scoreRatingBar;
		public ImageView goodImageView;

	}

	public HwCoverFinishStudentsAdapter(Context context, int resource,
			List<StudentHomeworkBrief> studentHomeworkBriefs) {
		super(context, resource, studentHomeworkBriefs);
		inflater = LayoutInflater.from(context);
		homeworkManager = HomeworkManager.GetInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hwcover_finishstudent, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.portraitImageView = (ImageView) convertView.findViewById(R.id.item_hwcover_finishstudent_portrait);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.item_hwcover_finishstudent_name);
			holder.watchTextView = (TextView) convertView.findViewById(R.id.item_hwcover_finishstudent_watch);
			holder.scoreTextView = (TextView) convertView.findViewById(R.id.item_hwcover_finishstudent_scoretext);
			holder.scoreRatingBar = (RatingBar) convertView.findViewById(R.id.item_hwcover_finishstudent_scorerating);
			holder.goodImageView = (ImageView) convertView.findViewById(R.id.item_hwcover_finishstudent_good);
		} else {
			// A recycled row still shows the previous student's data, so every branch below sets
			// each view explicitly, including an empty name and GONE visibilities.
			holder = (ViewHolder) convertView.getTag();
		}
		StudentHomeworkBrief student = getItem(position);

		if (student.portraitUrl != null) {
			ImageManager.GetInstance().displayPortrait(student.portraitUrl, holder.portraitImageView);

		} else {
			holder.portraitImageView.setImageResource(R.drawable.img_boy);
		}

		if (student.name != null) {
			holder.nameTextView.setText(student.name);
		} else {
			holder.nameTextView.setText("");
		}

		// Each star is worth 20 points, using integer division for the count. For example,
		// fullScore 100 gives 5 stars and a score of 70 gives a rating of 3.5. With fullScore 90
		// the remainder is dropped, giving 4 stars.
		if (student.score != null) {
			holder.scoreRatingBar.setVisibility(View.VISIBLE);
			holder.scoreRatingBar.setIsIndicator(true);
			int fullScore = homeworkManager.getStudentHomework().fullScore;
			holder.scoreRatingBar.setNumStars(fullScore / 20);
			holder.scoreRatingBar.setRating(student.score / 20F);
			holder.scoreTextView.setText(Utils.getApp().getString(R.string.st_string_id649));
		} else {
			holder.scoreRatingBar.setVisibility(View.GONE);
			holder.scoreTextView.setText(Utils.getApp().getString(R.string.st_string_id650));
		}

		// The null check comes before unboxing, and only medal type 1 shows the icon.
		if (student.medalType != null && student.medalType.byteValue() == 1) {
			holder.goodImageView.setVisibility(View.VISIBLE);

		} else {
			holder.goodImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
