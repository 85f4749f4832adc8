/*
 * Binds a list of CheckinInfo entries to calendar grid cells built from item_checkin. Each entry's
 * dataType makes it a day, a weekday header or a blank filler. Cells are reused through a
 * ViewHolder kept in the view's tag, and medal images load through the shared ImageManager.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.CheckinInfo;

import java.util.List;

public class CheckInAdapter extends ArrayAdapter<CheckinInfo> {

    /**
     * Created once from the constructor's context and reused for every new cell.
     */
    private LayoutInflater inflater;

    public CheckInAdapter(Context context, int textViewResourceId, List<CheckinInfo> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    final private class ViewHolder {
        public TextView dayTextView;
        public ImageView bgImageView;
        public ImageView medalImageView;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView==null) {
            // A new cell has its child views looked up once and cached in the holder, and a
            // recycled cell reuses that holder from its tag.
            convertView = inflater.inflate(R.layout.item_checkin, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.dayTextView = (TextView) convertView.findViewById(R.id.item_checkin_day);
            holder.bgImageView = (ImageView) convertView.findViewById(R.id.item_checkin_bg);
            holder.medalImageView = (ImageView) convertView.findViewById(R.id.item_checkin_medal);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are recycled, so every branch below must set the visibility of each view it relies
        // on. This includes the medal view in every branch.
        final CheckinInfo checkinInfo = getItem(position);
        // dataType 0: day cell, 1: weekday header, otherwise empty
        if (checkinInfo.dataType==0) {
            holder.dayTextView.setVisibility(View.VISIBLE);
            // Joining with an empty string turns the int into decimal text, because an int passed
            // straight to setText would be read as a string resource id.
            holder.dayTextView.setText(""+checkinInfo.day);
            holder.dayTextView.setTextColor(getContext().getResources().getColor(R.color.black_d));
            // A medal takes the place of the background mark: checked-in days show the unlocked
            // image, other days the locked one, and the background is hidden either way.
            if(checkinInfo.medal!=null) {
                holder.medalImageView.setVisibility(View.VISIBLE);
                if(checkinInfo.isCheckin) {
                    ImageManager.GetInstance().displayPortrait(checkinInfo.medal.imageUnlockedUrl, holder.medalImageView);
                } else {
                    ImageManager.GetInstance().displayPortrait(checkinInfo.medal.imageLockedUrl, holder.medalImageView);
                }
                holder.bgImageView.setVisibility(View.GONE);
            } else {
                // Without a medal the background alone marks the day, e.g. day 12 that is checked
                // in shows the text 12 with the background visible and no medal.
                if(checkinInfo.isCheckin) {
                    holder.bgImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.bgImageView.setVisibility(View.GONE);
                }
                holder.medalImageView.setVisibility(View.GONE);
            }
        } else if (checkinInfo.dataType==1) {
            holder.dayTextView.setVisibility(View.VISIBLE);
            holder.bgImageView.setVisibility(View.GONE);
            holder.medalImageView.setVisibility(View.GONE);
            // The header color is set here and the day color in the branch above, because a
            // recycled cell keeps whatever color it had last.
            holder.dayTextView.setTextColor(getContext().getResources().getColor(R.color.black_b));
            holder.dayTextView.setText(checkinInfo.weekday);
        } else {
            holder.dayTextView.setVisibility(View.GONE);
            holder.bgImageView.setVisibility(View.GONE);
            holder.medalImageView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
