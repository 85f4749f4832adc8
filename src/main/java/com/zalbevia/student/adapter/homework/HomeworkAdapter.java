/*
 * Binds each homework row through a holder of seven views cached in the row's tag, then sets every
 * view from the current StudentHomework. Each conditional part turns views on and off in both
 * branches, because a recycled row may come from a homework in the other state. The star rating is
 * derived from score and fullScore. The completion text is formatted from a string resource, and
 * the deadline icon and text appear only when deadlineTime is set.
 */
package com.zalbevia.student.adapter.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

/**
 * Homework rows of the home header: title, state (to do, done or judged with its score as stars),
 * how many classmates finished, and the deadline when there is one.
 */
public class HomeworkAdapter extends ArrayAdapter<StudentHomework> {

    private final int resource;
    private final LayoutInflater inflater;

    public HomeworkAdapter(Context context, int resource, List<StudentHomework> homeworks) {
        super(context, resource, homeworks);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.typeImageView = (ImageView) convertView.findViewById(R.id.item_hwinfo_type_img);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_hwinfo_homework_title);
            holder.statusImageView = (ImageView) convertView.findViewById(R.id.item_hwinfo_status_img);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_hwinfo_rating_bar);
            holder.completeCountTextView = (TextView) convertView.findViewById(R.id.item_hwinfo_complete_count);
            holder.closeImageView = (ImageView) convertView.findViewById(R.id.item_hwinfo_close_image);
            holder.closeTimeTextView = (TextView) convertView.findViewById(R.id.item_hwinfo_close_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentHomework homework = getItem(position);
        holder.titleTextView.setText(homework.title);
        // Exercises get the exercise icon; every other fromType gets the homework icon.
        holder.typeImageView.setImageResource(homework.fromType == StudentHomework.FROM_TYPE_EXERCISE
                ? R.drawable.ic_hwinfo_exercise : R.drawable.ic_hwinfo_homework);

        // Judged homework shows its score as stars (out of five); finished work shows the done
        // mark; anything else the to-do mark.
        if (homework.status == StudentHomework.STATUS_JUDGED && homework.score != null) {
            holder.statusImageView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.VISIBLE);
            // A null or non-positive fullScore falls back to 100, which also keeps the division
            // below away from zero.
            int full = homework.fullScore != null && homework.fullScore > 0 ? homework.fullScore : 100;
            // Float arithmetic scales the score to five stars: 80 of 100 gives 4.0, 45 of 50 gives
            // 4.5 and 7 of 10 gives 3.5.
            holder.ratingBar.setRating(5f * homework.score / full);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
            holder.statusImageView.setVisibility(View.VISIBLE);
            // Only STATUS_FINISHED gets the done mark. A judged homework with a null score also
            // lands here and shows the to-do mark.
            holder.statusImageView.setImageResource(homework.status == StudentHomework.STATUS_FINISHED
                    ? R.drawable.ic_hwinfo_status_finished : R.drawable.ic_hwinfo_status_todo);
        }

        // totalFinishedCount fills the placeholder of the hwinfo_finished_count string.
        holder.completeCountTextView.setText(getContext().getString(R.string.hwinfo_finished_count, homework.totalFinishedCount));

        // The icon and the text are shown or hidden together, so a row without a deadline leaves
        // no lone icon.
        if (homework.deadlineTime != null) {
            holder.closeImageView.setVisibility(View.VISIBLE);
            holder.closeTimeTextView.setVisibility(View.VISIBLE);
            holder.closeTimeTextView.setText(CommonUtils.GetDateAndTimeString(homework.deadlineTime));
        } else {
            holder.closeImageView.setVisibility(View.GONE);
            holder.closeTimeTextView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static final class ViewHolder {
        ImageView typeImageView;
        TextView titleTextView;
        ImageView statusImageView;
        RatingBar ratingBar;
        TextView completeCountTextView;
        ImageView closeImageView;
        TextView closeTimeTextView;
    }
}
