/*
 * Fills one row per class in a class study-statistics list: class name, a prefixed head teacher
 * name, homework count, three rates, average score and a class portrait. Rates arrive as fractions
 * and are shown as whole percentages. Colors depend on the status field: -1 paints every text view
 * te_black_a, while any other status uses darker values and bands the average score into red,
 * orange and green.
 */
package com.zalbevia.teacher.adapter.studystatistics;

import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.ClassStat;

import java.util.List;

/**
 * 统计 班级学情
 */
public class StatisticsClazzStudyAdapter extends BaseQuickAdapter<ClassStat, BaseViewHolder> {
    /**
     * Passes layout and data to BaseQuickAdapter, which calls convert for each row it binds.
     */
    public StatisticsClazzStudyAdapter(int layoutResId, @Nullable List<ClassStat> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassStat item) {

        helper.setText(R.id.item_clazz_name_tv, item.className);
        // The head teacher is prefixed with the te_string_id930 text by string concatenation, so a
        // null name is printed as "null".
        helper.setText(R.id.item_teacher_name_tv, Utils.getApp().getString(R.string.te_string_id930) + item.headTeacher);
        helper.setText(R.id.item_publish_times_tv, "" + item.hwPublishedCount);
        // Each rate is multiplied by 100 and formatted with no decimals in the default locale, so
        // 0.876 shows as 88 and 0.5 as 50; the percent sign lives in the separate symbol view.
        helper.setText(R.id.item_finish_rate_tv, String.format("%.0f", item.hwFinishedRate * 100));
        // setGone is called with true for each symbol view on every bind, so their visibility is
        // reset whenever a row is reused.
        helper.setGone(R.id.item_finish_rate_symbol_tv, true);
        helper.setText(R.id.item_judge_rate_tv, String.format("%.0f", item.hwJudgedRate * 100));
        helper.setGone(R.id.item_judge_rate_symbol_tv, true);
        helper.setText(R.id.item_pass_rate_tv, String.format("%.0f", item.hwPassedRate * 100));
        helper.setGone(R.id.item_pass_rate_symbol_tv, true);
        // The average score is printed as is, without the rounding applied to the rates.
        helper.setText(R.id.item_clazz_average_score_tv, "" + item.avgScore);

        // Status -1 gives the whole row one flat te_black_a color, including the five caption
        // views item_bottom_tip_0 to item_bottom_tip_4, and skips the score banding.
        if (item.status == -1) {

            helper.setTextColor(R.id.item_clazz_name_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//班级姓名
            helper.setTextColor(R.id.item_teacher_name_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//班主任姓名
            helper.setTextColor(R.id.item_publish_times_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//数字
            helper.setTextColor(R.id.item_finish_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//数字
            helper.setTextColor(R.id.item_finish_rate_symbol_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//%
            helper.setTextColor(R.id.item_judge_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_a));
            helper.setTextColor(R.id.item_judge_rate_symbol_tv, ContextCompat.getColor(mContext, R.color.te_black_a));
            helper.setTextColor(R.id.item_pass_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_a));
            helper.setTextColor(R.id.item_pass_rate_symbol_tv, ContextCompat.getColor(mContext, R.color.te_black_a));
            helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(mContext, R.color.te_black_a));//班级平均分（数字）
            helper.setTextColor(R.id.item_bottom_tip_0, ContextCompat.getColor(mContext, R.color.te_black_a));//右下提示 布置次数
            helper.setTextColor(R.id.item_bottom_tip_1, ContextCompat.getColor(mContext, R.color.te_black_a));//右下提示 完成率
            helper.setTextColor(R.id.item_bottom_tip_2, ContextCompat.getColor(mContext, R.color.te_black_a));//右下提示 判题率
            helper.setTextColor(R.id.item_bottom_tip_3, ContextCompat.getColor(mContext, R.color.te_black_a));//右下提示 及格率
            helper.setTextColor(R.id.item_bottom_tip_4, ContextCompat.getColor(mContext, R.color.te_black_a));//右下提示 平均分

        } else {


            // Every view colored in the -1 branch is colored here too, so moving a recycled row
            // between the two branches never leaves an old color behind.
            helper.setTextColor(R.id.item_clazz_name_tv, ContextCompat.getColor(mContext, R.color.te_black_d));//班级姓名
            helper.setTextColor(R.id.item_teacher_name_tv, ContextCompat.getColor(mContext, R.color.te_black_b));//班主任姓名
            helper.setTextColor(R.id.item_publish_times_tv, ContextCompat.getColor(mContext, R.color.te_black_d));//数字
            helper.setTextColor(R.id.item_finish_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_d));//数字
            helper.setTextColor(R.id.item_finish_rate_symbol_tv, ContextCompat.getColor(mContext, R.color.te_black_d));//%
            helper.setTextColor(R.id.item_judge_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_d));
            helper.setTextColor(R.id.item_judge_rate_symbol_tv, ContextCompat.getColor(mContext, R.color.te_black_d));
            helper.setTextColor(R.id.item_pass_rate_tv, ContextCompat.getColor(mContext, R.color.te_black_d));
            helper.setTextColor(R.id.item_pass_rate_symbol_tv, ContextCompat.getColor(mContext, R.color.te_black_d));
            //班级平均分（数字） 分段显示
            if (item.avgScore < 60) {
                //小于60红色
                helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(mContext, R.color.te_red_l));
            } else if (item.avgScore >= 80) {
                //绿色
                helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(mContext, R.color.te_green_i));
            } else {
                //橙色 >=60 && <80
                helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(mContext, R.color.te_orange_a));
            }
            helper.setTextColor(R.id.item_bottom_tip_0, ContextCompat.getColor(mContext, R.color.te_black_b));//右下提示 布置次数
            helper.setTextColor(R.id.item_bottom_tip_1, ContextCompat.getColor(mContext, R.color.te_black_b));//右下提示 完成率
            helper.setTextColor(R.id.item_bottom_tip_2, ContextCompat.getColor(mContext, R.color.te_black_b));//右下提示 判题率
            helper.setTextColor(R.id.item_bottom_tip_3, ContextCompat.getColor(mContext, R.color.te_black_b));//右下提示 及格率
            helper.setTextColor(R.id.item_bottom_tip_4, ContextCompat.getColor(mContext, R.color.te_black_b));//右下提示 平均分
        }

        // The class portrait is requested on every bind, whatever the status, through ImageManager
        // with classPortraitUrl as given.
        ImageView imageView = helper.getView(R.id.item_clazz_img_iv);
        ImageManager.GetInstance().displayClazzPortrait(item.classPortraitUrl, imageView);
    }
}
