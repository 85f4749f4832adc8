/*
 * Binds StudentHomework items to rows showing a portrait, the student's name, a colored suggested
 * score and a selection marker. getView reuses rows through a ViewHolder kept as the view tag and
 * rewrites every child on each call. The score color comes from comparing suggestScore with two
 * thresholds read by the helper methods at the bottom, which prefer the homework held by the
 * HomeworkManager singleton over values carried on the item.
 */
package com.zalbevia.teacher.adapter.studenthw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.SystemJudgeHwListActivity;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.StudentHomework;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SystemJudgeHwAdapter extends ArrayAdapter<StudentHomework> {

    private LayoutInflater inflater;
    private SystemJudgeHwListActivity activity;

    public SystemJudgeHwAdapter(Context context, int textViewResourceId, List<StudentHomework> list) {
        super(context, textViewResourceId, list);
        this.inflater = LayoutInflater.from(context);
        // The context must be a SystemJudgeHwListActivity; it is also the Context used to resolve
        // the score colors.
        activity = (SystemJudgeHwListActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        final StudentHomework singleStudentHw = getItem(position);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.te_item_systemjudge_hw, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.studentPortraitImage = (ImageView) convertView.findViewById(R.id.item_systemjudge_img);
            holder.studentNameTextView = (TextView) convertView.findViewById(R.id.item_systemjudge_name);
            holder.studentScoreTextView = (TextView) convertView.findViewById(R.id.item_systemjudge_systemscore);
            holder.studentHwCheckBtn = (ImageView) convertView.findViewById(R.id.item_systemjudge_checkbtn);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (StringUtils.isNotEmpty(singleStudentHw.student.portraitUrl)) {
            ImageManager.GetInstance().displayPortrait(singleStudentHw.student.portraitUrl, holder.studentPortraitImage);
        } else {
            // With no portrait URL, a null or 0 sex value gets img_boy and any other value gets
            // img_girl.
            if (singleStudentHw.student.sex == null) {
                holder.studentPortraitImage.setImageResource(R.drawable.img_boy);
            } else if (singleStudentHw.student.sex == 0) {
                holder.studentPortraitImage.setImageResource(R.drawable.img_boy);
            } else {
                holder.studentPortraitImage.setImageResource(R.drawable.img_girl);
            }
        }
        holder.studentNameTextView.setText(singleStudentHw.student.name);

        // A null suggestScore hides the score view entirely; otherwise the view is made visible
        // again, which matters for a recycled row that had been hidden.
        if (singleStudentHw.suggestScore != null) {
            holder.studentScoreTextView.setVisibility(View.VISIBLE);
            // Thresholds are multiplied by 20 before comparing. With the defaults 4 and 2.5 the
            // bands are 80 and 50: a score of 85 is green, 65 yellow and 40 red.
            if (singleStudentHw.suggestScore >= getIflyExcellentThreshold(singleStudentHw) * 20.0) {
                holder.studentScoreTextView.setTextColor(ContextCompat.getColor(activity, R.color.te_green_a));
            } else if (singleStudentHw.suggestScore >= getIflyGoodThreshold(singleStudentHw) * 20.0) {
                holder.studentScoreTextView.setTextColor(ContextCompat.getColor(activity, R.color.te_yellow_c));
            } else {
                holder.studentScoreTextView.setTextColor(ContextCompat.getColor(activity, R.color.te_red_a));
            }
            holder.studentScoreTextView.setText(""+singleStudentHw.suggestScore);
        } else {
            holder.studentScoreTextView.setVisibility(View.GONE);
        }
        // Set in both branches so a recycled row drops an old selection.
        if (singleStudentHw.isSelected) {
            holder.studentHwCheckBtn.setSelected(true);
        } else {
            holder.studentHwCheckBtn.setSelected(false);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView studentPortraitImage;
        TextView studentNameTextView;
        TextView studentScoreTextView;
        ImageView studentHwCheckBtn;
    }

    /**
     * Resolves the excellent threshold in order: the current homework from HomeworkManager when it
     * exists and has a value, then the item's own value, then 4.
     */
    private double getIflyExcellentThreshold(StudentHomework studentHomework) {
        if (HomeworkManager.GetInstance().getHomework() != null && HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold != null) {
            return HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold;
        } else {
            return studentHomework.iflyExcellentThreshold != null ? studentHomework.iflyExcellentThreshold : 4;
        }
    }

    /**
     * Same lookup order as getIflyExcellentThreshold but ending in 2.5. Because getView tests the
     * excellent band first, a score meeting both thresholds is always shown green.
     */
    private double getIflyGoodThreshold(StudentHomework studentHomework) {
        if (HomeworkManager.GetInstance().getHomework() != null && HomeworkManager.GetInstance().getHomework().iflyGoodThreshold != null) {
            return HomeworkManager.GetInstance().getHomework().iflyGoodThreshold;
        } else {
            return studentHomework.iflyGoodThreshold != null ? studentHomework.iflyGoodThreshold : 2.5;
        }
    }
}
