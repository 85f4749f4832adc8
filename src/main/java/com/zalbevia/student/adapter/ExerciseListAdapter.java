/*
 * Shows a student's homework items as rows with a cover, title, publish time and play icon, and
 * has a check mode in which each row shows a selectable check box. Selection is kept by the
 * hosting ExerciseListActivity: taps go to its checkHw and binds read its isCheckedHw, so the
 * adapter stores no selection of its own. Outside check mode, a row tap is handed to the
 * fragment's gotoHwCover. showCheck and hideCheck switch the mode and rebind the rows.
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
import com.zalbevia.student.activity.ExerciseListActivity;
import com.zalbevia.student.fragment.ExerciseListFragment;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseListAdapter extends ArrayAdapter<StudentHomework> {

    ExerciseListFragment fragment;
    ExerciseListActivity activity;
    LayoutInflater inflater;
    boolean isCheck = false;
    /**
     * Per-position marks used only while check mode is on: a position's entry is set to false on
     * its first bind, and hideCheck clears them all.
     */
    private Map<Integer,Boolean> isFrist;

    public ExerciseListAdapter(Context context, int resource,
                               List<StudentHomework> objects, final ExerciseListFragment fragment) {
        super(context, resource, objects);
        // The context is cast to ExerciseListActivity, so the adapter can only be built from that
        // activity, and any other context throws ClassCastException here.
        this.activity = (ExerciseListActivity) context;
        this.fragment = fragment;
        this.isFrist = new HashMap<>();
        inflater = LayoutInflater.from(context);
    }

    final private class ViewHolder {
        public View checkContainer;
        public ImageView checkImageView;
        public View myWorkContainer;

        public ImageView videoImageView;
        public ImageView playBtnImageView;
        public TextView titleTextView;
        public TextView ctimeTextView;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.item_exercise, null);
            holder = new ViewHolder();
            holder.checkContainer = convertView.findViewById(R.id.item_myworks_check_container);
            holder.checkImageView = (ImageView) convertView.findViewById(R.id.item_myworks_check_img);
            holder.myWorkContainer = convertView.findViewById(R.id.item_myworks_container);
            holder.videoImageView = (ImageView) convertView.findViewById(R.id.item_myworks_videoimg);
            holder.playBtnImageView = (ImageView) convertView.findViewById(R.id.item_myworks_playbtn);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_myworks_title_text);
            holder.ctimeTextView = (TextView) convertView.findViewById(R.id.item_myworks_ctime_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StudentHomework studentHomework = getItem(position);

        // Listeners are set again on every bind so that a recycled row acts on the item now at its
        // position and not the one it showed before. The check box takes its selected state from
        // what checkHw returns.
        holder.checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(activity.checkHw(studentHomework.id)){
                   view.setSelected(true);
               }else{
                   view.setSelected(false);
               }
            }
        });
        holder.myWorkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In check mode a tap anywhere on the row works like a tap on the check box.
                // Otherwise it opens the cover, and it does nothing when no fragment was given.
                if (isCheck){
                    if(activity.checkHw(studentHomework.id)){
                       holder.checkImageView.setSelected(true);
                    }else{
                        holder.checkImageView.setSelected(false);
                    }
                }else if (fragment!=null) {
                    fragment.gotoHwCover(studentHomework);
                }
            }
        });
        // Every field is set in both branches, since a recycled row still shows the previous
        // item's cover, title and time.
        if (studentHomework.coverUrl!=null) {
            ImageManager.GetInstance().displayDefaultImage(studentHomework.coverUrl, holder.videoImageView);
        } else {
            holder.videoImageView.setImageResource(R.drawable.bg_video_topic);
        }
        if (studentHomework.title!=null) {
            holder.titleTextView.setText(studentHomework.title);
        } else {
            holder.titleTextView.setText("");
        }
        // A publishTime of 0 is treated as unset and shows blank text.
        if (studentHomework.publishTime!=0) {
            holder.ctimeTextView.setText(CommonUtils.GetDateAndTimeString(studentHomework.publishTime));
        } else {
            holder.ctimeTextView.setText("");
        }
        // Only items of type 4 show the play icon.
        if (studentHomework.type==4) {
            holder.playBtnImageView.setVisibility(View.VISIBLE);
        } else {
            holder.playBtnImageView.setVisibility(View.GONE);
        }
        if (isCheck){
            // The container is shown on every bind, since a new or recycled row may have it
            // hidden even at a position already marked.
            if (isFrist.get(position)==null||isFrist.get(position)) {
                isFrist.put(position, false);
            }
            holder.checkContainer.setVisibility(View.VISIBLE);
            // The selected state comes from the activity on every bind, so a recycled row shows
            // the new item's selection and not the old one's.
            if (activity.isCheckedHw(studentHomework.id)){
                holder.checkImageView.setSelected(true);
            }else{
                holder.checkImageView.setSelected(false);
            }
        } else {
            holder.checkContainer.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void showCheck(){
        isCheck = true;
        // notifyDataSetChanged rebinds the visible rows so the check containers appear at once.
        notifyDataSetChanged();
    }
    public void hideCheck(){
        isCheck = false;
        // The per-position marks are reset so the next showCheck starts with no position marked.
        isFrist.clear();
        notifyDataSetChanged();
    }
}
