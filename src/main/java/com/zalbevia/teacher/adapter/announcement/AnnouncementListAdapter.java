/*
 * Binds Announcement items into recycled list rows. Each new row inflates te_item_announcement
 * once and caches its TextViews in a ViewHolder stored as the view's tag. getView fills the title
 * and message. It then uses the status value (1 or 20) to choose both the status label and the
 * time text. It shows the first class's name, and reveals an extra marker when the announcement
 * targets more than one class.
 */
package com.zalbevia.teacher.adapter.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Announcement;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

/**
 * 公告列表适配器
 */
public class AnnouncementListAdapter extends ArrayAdapter<Announcement> {
    /**
     * Kept only to get the LayoutInflater that builds new rows.
     */
    private Context context;

    public AnnouncementListAdapter(Context context, int textViewResourceId, List<Announcement> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    /**
     * Rows are recycled, so each branch below must set every view it touches; a status other than
     * 1 or 20 clears the status and time text and the status selection.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Announcement announcement = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_announcement, null);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_announcement_title);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.item_announcement_status);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.item_announcement_detail);
            holder.classTextView = (TextView) convertView.findViewById(R.id.item_announcement_classname);
            holder.moreClassView = (TextView) convertView.findViewById(R.id.item_announcement_moreclass);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.item_announcement_time);
            // The holder rides on the view's tag so that a recycled row skips the findViewById
            // lookups; the else branch reads it back.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTextView.setText(announcement.title);
        // Status 1 shows label te_string_id803 and sets the view selected, so a selector on it can
        // style the row differently. Status 20 shows te_string_id343 unselected.
        if (announcement.status == 1) {
            holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id803));
            holder.statusTextView.setSelected(true);
        } else if (announcement.status == 20) {
            holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id343));
            holder.statusTextView.setSelected(false);
        } else {
            holder.statusTextView.setText("");
            holder.statusTextView.setSelected(false);
        }
        holder.contentTextView.setText(announcement.message);
        // A null or empty class list hides both the class name and the more-classes marker, so a
        // recycled row does not keep an earlier row's class.
        if (announcement.classes != null && announcement.classes.size() > 0){
            String classNameStr = "";
            if (announcement.classes.get(0).grade != null){
                // Grade info and class info are joined with no separator; for example "Grade 3"
                // and "Class 2" become "Grade 3Class 2". Without a grade, only the class info is
                // shown.
                classNameStr += announcement.classes.get(0).grade.info + announcement.classes.get(0).info;
            }
            else{
                classNameStr += announcement.classes.get(0).info;
            }
            holder.classTextView.setText(classNameStr);
            holder.classTextView.setVisibility(View.VISIBLE);
            // The marker only says that more classes exist; the extra class names and their count
            // are never shown.
            if (announcement.classes.size() > 1){
                holder.moreClassView.setVisibility(View.VISIBLE);
            }
            else{
                holder.moreClassView.setVisibility(View.GONE);
            }
        }
        else{
            holder.classTextView.setVisibility(View.GONE);
            holder.moreClassView.setVisibility(View.GONE);
        }
        // The time follows the same status split: status 1 shows updateTime, status 20 shows
        // scheduledTime with te_string_id276 in front, and any other status shows an empty string.
        if (announcement.status == 1){
            holder.timeTextView.setText(CommonUtils.GetChineseDateString(announcement.updateTime));
        }
        else if (announcement.status == 20){
            holder.timeTextView.setText(Utils.getApp().getString(R.string.te_string_id276) + CommonUtils.GetChineseDateString(announcement.scheduledTime));
        }
        else{
            holder.timeTextView.setText("");
        }
        return convertView;
    }

    private class ViewHolder {
        TextView titleTextView;
        TextView statusTextView;
        TextView contentTextView;
        TextView classTextView;
        TextView moreClassView;
        TextView timeTextView;
    }
}
