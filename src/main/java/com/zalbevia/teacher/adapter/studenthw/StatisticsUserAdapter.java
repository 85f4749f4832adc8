/*
 * Fills one row per StudentExerciseStat within a class's statistics: portrait, display name, total
 * exercise submissions, four per-type submission counts with resource labels, and a remainder for
 * everything else. ExHwStatAdapter builds one of these for each class row, and child views are
 * cached in a ViewHolder stored as the tag.
 */
package com.zalbevia.teacher.adapter.studenthw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.StudentExerciseStat;

import java.util.List;
import java.util.Optional;

public class StatisticsUserAdapter extends ArrayAdapter<StudentExerciseStat> {
    private Context context;
    public StatisticsUserAdapter(Context context, int resource, List<StudentExerciseStat> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentExerciseStat stat = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_statistics_user, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.portraitImg = convertView.findViewById(R.id.item_statistics_portrait_img);
            viewHolder.userName = convertView.findViewById(R.id.item_statistics_user_name);
            viewHolder.exerciseCount = convertView.findViewById(R.id.item_statistics_exercise_count);
            viewHolder.clickReadCount = convertView.findViewById(R.id.item_statistics_clickread_count);
            viewHolder.drawCount = convertView.findViewById(R.id.item_statistics_draw_count);
            viewHolder.dubCount = convertView.findViewById(R.id.item_statistics_dub_count);
            viewHolder.mixContentCount = convertView.findViewById(R.id.item_statistics_mix_content_count);
            viewHolder.otherCount = convertView.findViewById(R.id.item_statistics_other_count);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only null falls back to img_selfsubmit; any other URL, including an empty one, goes to
        // ImageManager.
        if (stat.portraitUrl != null) {
            ImageManager.GetInstance(convertView.getContext()).displayPortrait(stat.portraitUrl, viewHolder.portraitImg);
        } else {
            viewHolder.portraitImg.setImageResource(R.drawable.img_selfsubmit);
        }

        // Uses the organization record's student name when the record and its name are non-null,
        // then the stat's own name, then "", so setText never receives null.
        String userName = Optional.of(stat)
                .map(StudentExerciseStat::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(stat)
                        .map(studentExerciseStat -> studentExerciseStat.name)
                        .orElse(""));

        viewHolder.userName.setText(userName);
        // Appending "" turns the int into text; TextView.setText(int) would treat the number as a
        // string resource id.
        viewHolder.exerciseCount.setText(stat.exerciseSubmitCount + "");
        // Each label comes from the application's resources via Utils.getApp() and is followed
        // directly by its count, with no separator added in code.
        viewHolder.clickReadCount.setText(Utils.getApp().getString(R.string.te_string_id904) + stat.exerciseClickReadSubmitCount);
        // The drawCount view shows exerciseListenReadSubmitCount.
        viewHolder.drawCount.setText(Utils.getApp().getString(R.string.te_string_id905) + stat.exerciseListenReadSubmitCount);
        viewHolder.dubCount.setText(Utils.getApp().getString(R.string.te_string_id906) + stat.exerciseDubVideoSubmitCount);
        // Worked remainder for the line below: a total of 10 with 3, 2, 1 and 1 across the four
        // types leaves 3; the result is not clamped, so parts adding up to more than the total
        // show a negative number.
        viewHolder.mixContentCount.setText(Utils.getApp().getString(R.string.te_string_id2262) + stat.exerciseMixContentSubmitCount);
        // Submissions not covered by any of the listed exercise types
        viewHolder.otherCount.setText(Utils.getApp().getString(R.string.te_string_id2383) + (stat.exerciseSubmitCount - stat.exerciseClickReadSubmitCount - stat.exerciseListenReadSubmitCount
                - stat.exerciseDubVideoSubmitCount - stat.exerciseMixContentSubmitCount));
        return convertView;
    }

    private static class ViewHolder {
        ImageView portraitImg;
        TextView userName;
        TextView exerciseCount;
        TextView clickReadCount;
        TextView drawCount;
        TextView dubCount;
        TextView mixContentCount;
        TextView otherCount;
    }
}
