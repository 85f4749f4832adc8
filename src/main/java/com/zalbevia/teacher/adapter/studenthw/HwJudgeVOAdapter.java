/*
 * Shows one row per StudentHwJudgeVO: a portrait, the student's name, a formatted count of their
 * homeworks and a nested ListView of those homeworks drawn by JudgeStudentHwAdapter. Child views
 * are found once on inflation and kept in a ViewHolder tag for reuse. The VO's studentHomeworkList
 * drives the name lookup, the count and the nested list alike.
 */
package com.zalbevia.teacher.adapter.studenthw;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHwJudgeVO;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class HwJudgeVOAdapter extends ArrayAdapter<StudentHwJudgeVO> {
    private static final String TAG = "HwJudgeVOAdapter";
    /**
     * Used both to inflate rows and to obtain the ImageManager instance.
     */
    private final Context context;
    public HwJudgeVOAdapter(Context context, int resource, List<StudentHwJudgeVO> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StudentHwJudgeVO studentHwJudgeVO = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_hwjudge_vo, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.portraitImg = convertView.findViewById(R.id.hwjudge_vo_portrait_img);
            viewHolder.studentName = convertView.findViewById(R.id.hwjudge_vo_name);
            viewHolder.hwCount = convertView.findViewById(R.id.hwjudge_vo_count);
            viewHolder.studentHwListView = convertView.findViewById(R.id.hwjudge_vo_list);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Portrait choice: a non-empty portraitUrl is handed to ImageManager; otherwise a sex of
        // null or 0 gives img_boy and any other value gives img_girl.
        if (StringUtils.isNotEmpty(studentHwJudgeVO.portraitUrl)) {
            ImageManager.GetInstance(context).displayPortrait(studentHwJudgeVO.portraitUrl, viewHolder.portraitImg);
        } else {
            if (studentHwJudgeVO.sex == null || studentHwJudgeVO.sex == 0) {
                viewHolder.portraitImg.setImageResource(R.drawable.img_boy);
            } else {
                viewHolder.portraitImg.setImageResource(R.drawable.img_girl);
            }
        }

        // Logs the whole VO at info level each time a row is bound.
        Log.i(TAG, "getView -> studentHwJudgeVO: " + studentHwJudgeVO);

        // Prefer the organization's name for the student, fall back to the VO's own name
        String studentName = Optional.of(studentHwJudgeVO)
                .map(studentHwJudgeVO1 -> studentHwJudgeVO1.studentHomeworkList)
                .filter(studentHomeworks -> !studentHomeworks.isEmpty())
                .map(studentHomeworks -> studentHomeworks.get(0))
                .map(studentHomework -> studentHomework.student)
                .map(Student::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(studentHwJudgeVO)
                        .map(studentHwJudgeVO1 -> studentHwJudgeVO1.name)
                        .orElse(""));

        // Name example: with an empty studentHomeworkList, or a null student, organization record
        // or name on its first entry, the chain falls back to the VO's name, and to "" if that is
        // also null, so setText never receives null.
        viewHolder.studentName.setText(studentName);

        // The count is the size of studentHomeworkList formatted into the te_string_id387
        // resource; the list is used here without a null check, so every item needs a non-null
        // list.
        viewHolder.hwCount.setText(String.format(Utils.getApp().getString(R.string.te_string_id387), studentHwJudgeVO.studentHomeworkList.size()));

        // A new inner adapter per bind keeps a recycled row from showing the previous student's
        // homeworks.
        JudgeStudentHwAdapter judgeStudentHwAdapter = new JudgeStudentHwAdapter(context, R.layout.te_item_judge_studenthw, studentHwJudgeVO.studentHomeworkList);

        viewHolder.studentHwListView.setAdapter(judgeStudentHwAdapter);

        return convertView;
    }
    private static class ViewHolder {
        ImageView portraitImg;
        TextView studentName;
        TextView hwCount;
        ListView studentHwListView;
    }
}
