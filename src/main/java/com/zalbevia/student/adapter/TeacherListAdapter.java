/*
 * Shows teachers in a list, each row with a portrait, a name and a check button that follows the
 * teacher's isChecked flag. Rows are inflated once and reused through a ViewHolder tag. Every bind
 * reloads the portrait and resets the check state, so a recycled row never keeps another teacher's
 * selection. The constructor casts its context to TeacherListActivity, so only that activity can
 * build the adapter.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.TeacherListActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

public class TeacherListAdapter extends ArrayAdapter<Teacher> {

    private LayoutInflater inflater;
    private TeacherListActivity activity;

    public TeacherListAdapter(Context context, int resource, List<Teacher> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        // Throws ClassCastException for any other context; the activity is later handed to the
        // image loader.
        activity = (TeacherListActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Teacher teacher = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacherinfo, null);
            holder = new ViewHolder();
            // Tagging before the lookups is harmless because the holder's fields are filled right
            // after, before any reuse.
            convertView.setTag(holder);
            holder.teacherPortraitImage = (ImageView) convertView.findViewById(R.id.teacherinfo_image);
            holder.teacherNameTextView = (TextView) convertView.findViewById(R.id.teacherinfo_name);
            holder.teacherCheckBtn = (ImageView) convertView.findViewById(R.id.teacherinfo_checkbtn);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Log.e("taggggg", "getView: " + teacher.name + "*****" + teacher.portraitUrl);
        // Passes the portrait URL together with the img_teacher drawable on every bind, so
        // recycled rows get a fresh image request.
        ImageManager.GetInstance().displayGlideImage(activity, teacher.portraitUrl, holder.teacherPortraitImage, R.drawable.img_teacher);
        holder.teacherNameTextView.setText(teacher.name);
        // Each branch sets both the selected state and the matching drawable, so the two never
        // disagree on a reused row.
        if (teacher.isChecked) {
            holder.teacherCheckBtn.setSelected(true);
            holder.teacherCheckBtn.setImageResource(R.drawable.btn_choiceteacher_s);
        } else {
            holder.teacherCheckBtn.setSelected(false);
            holder.teacherCheckBtn.setImageResource(R.drawable.btn_choiceteacher_n);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView teacherPortraitImage;
        TextView teacherNameTextView;
        ImageView teacherCheckBtn;
    }
}
