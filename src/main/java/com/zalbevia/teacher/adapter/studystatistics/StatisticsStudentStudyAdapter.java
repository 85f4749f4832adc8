/*
 * Fills one row per student in a student study-statistics list with name, homework finish rate,
 * average score and study length, on alternating background colors. A status of -1 colors all four
 * values te_black_a; any other status colors the name blue and bands the finish rate and average
 * score into red, orange and default black.
 */
package com.zalbevia.teacher.adapter.studystatistics;

import android.graphics.Color;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.response.vo.StudentListStat;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 统计 学生学情
 */
public class StatisticsStudentStudyAdapter extends BaseQuickAdapter<StudentListStat, BaseViewHolder> {
    public StatisticsStudentStudyAdapter(int layoutResId, @Nullable List<StudentListStat> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StudentListStat item) {

        //偶数
        if (((helper.getAdapterPosition() - getHeaderLayoutCount()) % 2) == 0) {
            helper.itemView.setBackgroundColor(Color.parseColor("#FAFBFC"));
        } else {
            helper.itemView.setBackgroundColor(Color.WHITE);
        }

        // Name lookup: the linked organization student's name if both the link and the name are
        // non-null, else stuName, else an empty string.
        String studentName = Optional.of(item)
                .map(StudentListStat::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(item).map(stu -> stu.stuName).orElse(""));
        helper.setText(R.id.item_student_name_tv, studentName);//学生名字
        // Formatted with the default locale and a literal percent sign, so 0.756 becomes 76%.
        helper.setText(R.id.item_finish_rate_tv, String.format(Locale.getDefault(), "%.0f%%", item.hwFinishedRate * 100));//完成率
        helper.setText(R.id.item_average_score_tv, "" + item.avgScore);//平均分
        // studyLength is divided by 60000, so 120000 shows as 2.
        helper.setText(R.id.item_study_length_tv, "" + item.studyLength / 60000);//学习时长

        if (item.status == -1) {

            helper.setTextColor(R.id.item_student_name_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//学生名字
            helper.setTextColor(R.id.item_study_length_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//学习时长
            helper.setTextColor(R.id.item_finish_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//完成率
            helper.setTextColor(R.id.item_average_score_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//平均分

        } else {

            helper.setTextColor(R.id.item_student_name_tv, ContextCompat.getColor(mContext, R.color.te_blue_o));//学生名字
            helper.setTextColor(R.id.item_study_length_tv, ContextCompat.getColor(mContext, R.color.te_black_d));//学习时长

            //完成率的颜色显示
            if (Double.parseDouble(String.format("%.0f", item.hwFinishedRate * 100)) < 60) {//红色
                helper.setTextColor(R.id.item_finish_rate_tv, ContextCompat.getColor(mContext, R.color.te_red_j));
            } else if (Double.parseDouble(String.format("%.0f", item.hwFinishedRate * 100)) < 80) {//橙色
                helper.setTextColor(R.id.item_finish_rate_tv, ContextCompat.getColor(mContext, R.color.te_orange_a));
            } else {
                helper.setTextColor(R.id.item_finish_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_d));
            }

            //平均分 分段
            if (item.avgScore < 60) {
                helper.setTextColor(R.id.item_average_score_tv, ContextCompat.getColor(mContext, R.color.te_red_j));
            } else if (item.avgScore < 80) {
                helper.setTextColor(R.id.item_average_score_tv, ContextCompat.getColor(mContext, R.color.te_orange_a));
            } else {
                helper.setTextColor(R.id.item_average_score_tv, ContextCompat.getColor(mContext, R.color.te_black_d));
            }

        }


    }
}
