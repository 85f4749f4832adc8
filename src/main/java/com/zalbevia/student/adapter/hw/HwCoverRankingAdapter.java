/*
 * Builds ranking rows for student homework briefs, showing a portrait, a display name, and either
 * the numeric score or a comment image. The choice between score and image depends on
 * studentScoreShowType of the homework held by the HomeworkManager singleton, read again on every
 * bind. Rows reuse their views through a static ViewHolder kept in the view tag.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.student.response.vo.StudentHomeworkBrief;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class HwCoverRankingAdapter extends ArrayAdapter<StudentHomeworkBrief> {

    private final static String TAG = "HwCoverRankingAdapter";
    private final LayoutInflater inflater;

    public HwCoverRankingAdapter(Context context, int resource, List<StudentHomeworkBrief> rankList) {
        super(context, resource, rankList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ranking, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.rankingPortrait = (ImageView) convertView.findViewById(R.id.item_ranking_portrait);
            holder.rankingName = (TextView) convertView.findViewById(R.id.item_ranking_name);
            holder.rankingCount = (TextView) convertView.findViewById(R.id.item_ranking_count);
            holder.rankingScoreCommentImage = (ImageView) convertView.findViewById(R.id.item_ranking_score_comment_img);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentHomeworkBrief studentHomeworkBrief = getItem(position);
        // A null or empty portrait URL both fall back to the default image. Otherwise the URL is
        // passed to displayLocalImage with the parent's context.
        if (StringUtils.isNotEmpty(studentHomeworkBrief.portraitUrl)) {
            ImageManager.GetInstance().displayLocalImage(parent.getContext(), studentHomeworkBrief.portraitUrl, holder.rankingPortrait);
        } else {
            holder.rankingPortrait.setImageResource(R.drawable.img_boy);
        }

        String name;
        // name
        Optional<StudentHomeworkBrief> org = Optional.of(studentHomeworkBrief);
        // Prefers the organization student's name. If getOrganizationStudent or its name is null,
        // it falls back to the brief's own name, and then to an empty string. Optional.of needs a
        // non-null item at this position.
        name = org.map(StudentHomeworkBrief::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(studentHomeworkBrief).map(x -> x.name).orElse(""));

        holder.rankingName.setText(name);

        // Logs every row bind at info level with the brief's string form.
        Log.i(TAG, "getView -> studentHomeworkBrief: " + studentHomeworkBrief);
        // Show type 1 hides the comment image and shows the number, or hides the number too when
        // the score is null. Any other value hides the number and shows the comment image.
        if (HomeworkManager.GetInstance().getHomework().studentScoreShowType == 1) {
            holder.rankingScoreCommentImage.setVisibility(View.GONE);
            if (studentHomeworkBrief.score != null) {
                holder.rankingCount.setVisibility(View.VISIBLE);
                holder.rankingCount.setText(studentHomeworkBrief.score + "");
            } else {
                holder.rankingCount.setVisibility(View.GONE);
            }
        } else {
            holder.rankingCount.setVisibility(View.GONE);
            holder.rankingScoreCommentImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static final class ViewHolder {
        public ImageView rankingPortrait, rankingScoreCommentImage;
        public TextView rankingName, rankingCount;
    }

}
