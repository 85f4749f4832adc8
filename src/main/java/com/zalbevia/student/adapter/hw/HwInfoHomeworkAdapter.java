/*
 * Builds the list rows that show each student homework entry. The constructor copies the supplied
 * list, and getView reads each entry from that copy. getView inflates a row, or reuses a recycled
 * one, and caches its child views in a ViewHolder stored as the view tag. It then fills the row: a
 * type icon chosen from mode and type, a star bar sized from fullScore, widgets switched on
 * status, a finished/published count, and deadline text.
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
import com.zalbevia.student.response.vo.StudentHomework;

import java.util.ArrayList;
import java.util.List;

public class HwInfoHomeworkAdapter extends ArrayAdapter<StudentHomework> {

    /**
     * Copy made in the constructor; getView reads rows from here, not from the list that
     * ArrayAdapter holds, so the two are kept separately.
     */
    private List<StudentHomework> studentHomeworks;
    private LayoutInflater inflater;

    public HwInfoHomeworkAdapter(Context context, int textViewResourceId, List<StudentHomework> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        // new ArrayList copies the caller's list, so later changes to that list do not reach this
        // field.
        studentHomeworks = new ArrayList<>(objects);
    }


    /**
     * Holds the child views found once per inflated row, so a recycled row skips the findViewById
     * lookups.
     */
    private final class ViewHolder {
        public ImageView homeworkTypeImageView;
        public TextView homeworkTitleTextView;
        public TextView homeworkTipTextView;
        public RatingBar homeworkScoreRatingBar;
        public TextView finishInfoTextView;
        public ImageView homeworkStatusImageView;
        public ImageView deadlineImageView;//图标
        public TextView deadlineTextView;//到期时间
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The tag is set on the branch that inflates a new row, so a row handed back as
        // convertView carries its holder.
        ViewHolder holder = null;
        View currView = convertView;
        if (convertView == null) {
            currView = inflater.inflate(R.layout.item_hwinfo_homework, null);
            holder = new ViewHolder();
            currView.setTag(holder);
            holder.homeworkTypeImageView = (ImageView) currView.findViewById(R.id.item_hwinfo_type_img);
            holder.homeworkTitleTextView = (TextView) currView.findViewById(R.id.item_hwinfo_homework_title);
            holder.homeworkTipTextView = (TextView) currView.findViewById(R.id.item_hwinfo_homework_tip);
            holder.homeworkStatusImageView = (ImageView) currView.findViewById(R.id.item_hwinfo_status_img);
            holder.homeworkScoreRatingBar = (RatingBar) currView.findViewById(R.id.item_hwinfo_rating_bar);
            holder.finishInfoTextView = (TextView) currView.findViewById(R.id.item_hwinfo_complete_count);
            holder.deadlineImageView = (ImageView) currView.findViewById(R.id.item_hwinfo_close_image);
            holder.deadlineTextView = (TextView) currView.findViewById(R.id.item_hwinfo_close_time);
        } else {
            holder = (ViewHolder) currView.getTag();
        }


        StudentHomework studentHomework = studentHomeworks.get(position);
        // Mode 1 picks its icon no matter what type is; otherwise several type codes share one
        // icon, such as 1, 9 and 10.
        if (studentHomework.mode == 1) {
            holder.homeworkTypeImageView.setBackgroundResource(R.drawable.ic_trainear);
        } else {
            if (studentHomework.type == 1 || studentHomework.type == 10 || studentHomework.type == 9) {
                holder.homeworkTypeImageView.setBackgroundResource(R.drawable.ic_gendu);
            } else if (studentHomework.type == 4){
                holder.homeworkTypeImageView.setBackgroundResource(R.drawable.ic_peiyin);
            } else if (studentHomework.type == 3 || studentHomework.type == 5) {
                holder.homeworkTypeImageView.setBackgroundResource(R.drawable.ic_luzhi);
            } else if (studentHomework.type == 6){
                holder.homeworkTypeImageView.setBackgroundResource(R.drawable.ic_clickread);
            }  else if (studentHomework.type == 11){
                holder.homeworkTypeImageView.setBackgroundResource(R.drawable.ic_choice);
            }
        }
        holder.homeworkTitleTextView.setText(studentHomework.title);
        // Makes the bar display-only, so the user cannot change the shown score.
        holder.homeworkScoreRatingBar.setIsIndicator(true);
        if (studentHomework.fullScore != null) {
            // Each star is worth 20 points under integer division, so a fullScore of 100 gives 5
            // stars and 90 gives 4. A null fullScore falls back to 5 stars.
            holder.homeworkScoreRatingBar.setNumStars(studentHomework.fullScore / 20);
        } else {
            holder.homeworkScoreRatingBar.setNumStars(5);
        }
        // Status 2 hides the stars and shows the tip text. Status 3 shows the real score. Statuses
        // 1 and 4 show an empty bar.
        switch (studentHomework.status) {
            case 1:
                holder.homeworkStatusImageView.setImageResource(R.drawable.btn_gowork);
                holder.homeworkScoreRatingBar.setVisibility(View.VISIBLE);
                holder.homeworkScoreRatingBar.setRating(0);
                holder.homeworkTipTextView.setVisibility(View.GONE);
                break;
            case 2:
                holder.homeworkStatusImageView.setImageResource(R.drawable.ic_complete);
                holder.homeworkScoreRatingBar.setVisibility(View.GONE);
                holder.homeworkTipTextView.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.homeworkStatusImageView.setImageResource(R.drawable.ic_complete);
                holder.homeworkScoreRatingBar.setVisibility(View.VISIBLE);
                // The score is scaled to stars with float division, so a score of 85 shows 4.25
                // stars.
                holder.homeworkScoreRatingBar.setRating(studentHomework.score / 20f);
                holder.homeworkTipTextView.setVisibility(View.GONE);
                break;
            case 4:
                holder.homeworkStatusImageView.setImageResource(R.drawable.ic_abandon);
                holder.homeworkScoreRatingBar.setVisibility(View.VISIBLE);
                holder.homeworkScoreRatingBar.setRating(0);
                holder.homeworkTipTextView.setVisibility(View.GONE);
                break;
        }

        // 已完成人数
        holder.finishInfoTextView.setText(studentHomework.totalFinishedCount + "/" + studentHomework.totalPublishCount);

        // 期限倒计时
        if (studentHomework.deadlineTime == null) {
            // With no deadline, both the deadline icon and its text are hidden.
            holder.deadlineTextView.setVisibility(View.GONE);
            holder.deadlineImageView.setVisibility(View.GONE);
        } else {
            holder.deadlineTextView.setVisibility(View.VISIBLE);
            holder.deadlineImageView.setVisibility(View.VISIBLE);
            long interval = 0;
            // Only status 1 gets a countdown. Other statuses with a deadline take the branch
            // below.
            if (studentHomework.status == 1) {
                interval = studentHomework.deadlineTime - System.currentTimeMillis();
                if (interval <= 0) {//已经超过当前时间
                    // Once the deadline is now or past, the text switches to a fixed string
                    // resource. The view is also marked selected, which state-dependent colors or
                    // drawables can react to.
                    holder.deadlineTextView.setText(Utils.getApp().getString(R.string.st_string_id653));
                    holder.deadlineTextView.setSelected(true);
                } else {
                    holder.deadlineTextView.setSelected(false);
                    // The product 86,400,000 fits in an int, so the multiplication does not
                    // overflow before it is widened to long.
                    final long oneDayMileSeconds = 24 * 3600 * 1000;
                    // The interval is split into whole days and then into the hours and minutes
                    // left over. For 90,061,000 ms this gives 1 day, 1 hour and 1 minute, with
                    // months 0, since months is whole days divided by 30.
                    long dates = interval / oneDayMileSeconds;
                    long months = dates / 30;
                    long leftHours = interval - dates * oneDayMileSeconds;
                    long hours = leftHours / (3600 * 1000);
                    long leftMiuntes = leftHours - hours * 3600 * 1000;
                    long miuntes = leftMiuntes / (60 * 1000);
                    long Seconds = (leftMiuntes - miuntes * 60 * 1000) / 60000;

                    String timeFormat = "";
                    // The chain shows only the largest nonzero unit with its suffix string. In the
                    // example above, dates is 1, so the text is "1" followed by the days suffix,
                    // and the hours and minutes are dropped.
                    if (months > 0) {
                        timeFormat = months + Utils.getApp().getString(R.string.st_string_id2390);
                    } else if (dates > 0 && dates < 30) {
                        timeFormat = dates + Utils.getApp().getString(R.string.st_string_id375);
                    } else if (hours > 0 && hours < 24) {
                        timeFormat = hours + Utils.getApp().getString(R.string.st_string_id656);
                    } else if (miuntes > 0 && miuntes < 60) {
                        timeFormat = miuntes + Utils.getApp().getString(R.string.st_string_id636);
                    } else if (Seconds > 0 && Seconds < 60) {
                        timeFormat = Seconds + Utils.getApp().getString(R.string.st_string_id658);
                    }
                    holder.deadlineTextView.setText(timeFormat);
                }
            } else {
                String timeFormat = "";
                // The text is a fixed string resource only when finishTime is later than
                // deadlineTime. Otherwise the text is set to empty, which clears text left over
                // from a recycled row.
                if (studentHomework.deadlineTime != null && (studentHomework.deadlineTime - studentHomework.finishTime) < 0) {
                    timeFormat = Utils.getApp().getString(R.string.st_string_id659);
                }
                holder.deadlineTextView.setText(timeFormat);
            }
        }

        // Returns the inflated or recycled row.
        return currView;
    }


}
