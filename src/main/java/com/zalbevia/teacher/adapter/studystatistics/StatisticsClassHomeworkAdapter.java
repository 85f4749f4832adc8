/*
 * Fills rows of a recent-homework list for class statistics. convert writes the title, then maps
 * the numeric status code to a status label and color, then uses the numeric type code to decide
 * what the three data columns and their captions show. Every branch of both switches writes the
 * same set of views, so a recycled row never keeps text or color from an earlier item.
 */
package com.zalbevia.teacher.adapter.studystatistics;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.StatisticsClassStudentHw;

import java.util.List;

//班级统计 近期作业
public class StatisticsClassHomeworkAdapter extends BaseQuickAdapter<StatisticsClassStudentHw, BaseViewHolder> {

    /**
     * Passes the row layout and the initial list straight to BaseQuickAdapter, which inflates rows
     * and calls convert for each item it binds.
     */
    public StatisticsClassHomeworkAdapter(int layoutResId, @Nullable List<StatisticsClassStudentHw> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StatisticsClassStudentHw item) {
        helper.setText(R.id.item_class_homework_title_tv, item.title);
        // Status codes 1 to 3 each pick their own string and color; any other value, including 0
        // or negatives, falls to the default label in te_black_a. Labels come from the application
        // context while colors use the adapter's mContext.
        final byte status = item.status;
        switch (status) {
            case 1:
                helper.setText(R.id.item_class_homework_status_tv, Utils.getApp().getString(R.string.te_string_id911));
                helper.setTextColor(R.id.item_class_homework_status_tv, ContextCompat.getColor(mContext, R.color.te_red_l));
                break;
            case 2:
                helper.setText(R.id.item_class_homework_status_tv, Utils.getApp().getString(R.string.te_string_id912));
                helper.setTextColor(R.id.item_class_homework_status_tv, ContextCompat.getColor(mContext, R.color.te_green_i));
                break;
            case 3:
                helper.setText(R.id.item_class_homework_status_tv, Utils.getApp().getString(R.string.te_string_id913));
                helper.setTextColor(R.id.item_class_homework_status_tv, ContextCompat.getColor(mContext, R.color.te_yellow_e));
                break;
            default:
                helper.setText(R.id.item_class_homework_status_tv, Utils.getApp().getString(R.string.te_string_id914));
                helper.setTextColor(R.id.item_class_homework_status_tv, ContextCompat.getColor(mContext, R.color.te_black_a));
                break;
        }

        //不同数据类型
        final byte type = item.type;
        // Each type fills the pairs data1, data2 and data3 with a value and a caption; an unknown
        // type shows "--" in all six views.
        switch (type) {
            case 1:
                // Counts are turned into text by concatenation with an empty string rather than
                // passed as ints, since setText with an int argument would be read as a string
                // resource id.
                helper.setText(R.id.item_class_homework_data1_tv, "" + item.correctQuestionCount);
                helper.setText(R.id.item_class_homework_data1_tip_tv, Utils.getApp().getString(R.string.te_string_id915));
                helper.setText(R.id.item_class_homework_data2_tv, "" + item.wrongQuestionCount);
                helper.setText(R.id.item_class_homework_data2_tip_tv, Utils.getApp().getString(R.string.te_string_id916));
                // A null score shows the te_string_id474 text instead of a number.
                if (item.score != null) {
                    helper.setText(R.id.item_class_homework_data3_tv, "" + item.score);
                } else {
                    helper.setText(R.id.item_class_homework_data3_tv, Utils.getApp().getString(R.string.te_string_id474));
                }
                helper.setText(R.id.item_class_homework_data3_tip_tv, Utils.getApp().getString(R.string.te_string_id918));
                break;
            case 2://听力
                helper.setText(R.id.item_class_homework_data1_tv, "" + item.questionCount);
                helper.setText(R.id.item_class_homework_data1_tip_tv, Utils.getApp().getString(R.string.te_string_id919));
                // A null listen count falls back to the te_string_id920 text, the same fallback
                // used for an unknown submit type.
                if (item.listenTimes != null) {
                    helper.setText(R.id.item_class_homework_data2_tv, "" + item.listenTimes);
                } else {
                    helper.setText(R.id.item_class_homework_data2_tv, Utils.getApp().getString(R.string.te_string_id920));
                }
                helper.setText(R.id.item_class_homework_data2_tip_tv, Utils.getApp().getString(R.string.te_string_id921));
                // listenLength is divided by 1000 and then by 60, so a value of 180000 shows as 3.
                helper.setText(R.id.item_class_homework_data3_tv, "" + item.listenLength / 1000 / 60);
                helper.setText(R.id.item_class_homework_data3_tip_tv, Utils.getApp().getString(R.string.te_string_id922));
                break;
            case 3:
                helper.setText(R.id.item_class_homework_data1_tv, "" + item.questionCount);
                helper.setText(R.id.item_class_homework_data1_tip_tv, Utils.getApp().getString(R.string.te_string_id919));
                // submitType values 1, 2 and 3 map to three different strings; anything else gets
                // the te_string_id920 fallback. The caption set after the switch is the same for
                // all four cases.
                switch (item.submitType) {
                    case 1:
                        helper.setText(R.id.item_class_homework_data2_tv, Utils.getApp().getString(R.string.te_string_id924));
                        break;
                    case 2:
                        helper.setText(R.id.item_class_homework_data2_tv, Utils.getApp().getString(R.string.te_string_id44));
                        break;
                    case 3:
                        helper.setText(R.id.item_class_homework_data2_tv, Utils.getApp().getString(R.string.te_string_id603));
                        break;
                    default:
                        helper.setText(R.id.item_class_homework_data2_tv, Utils.getApp().getString(R.string.te_string_id920));
                        break;
                }
                helper.setText(R.id.item_class_homework_data2_tip_tv, Utils.getApp().getString(R.string.te_string_id928));
                helper.setText(R.id.item_class_homework_data3_tv, "" + item.answerContentCount);
                helper.setText(R.id.item_class_homework_data3_tip_tv, Utils.getApp().getString(R.string.te_string_id929));
                break;
            default:
                // Plain dashes rather than string resources, so this placeholder is the same in
                // every language.
                helper.setText(R.id.item_class_homework_data1_tv, "--");
                helper.setText(R.id.item_class_homework_data1_tip_tv, "--");
                helper.setText(R.id.item_class_homework_data2_tv, "--");
                helper.setText(R.id.item_class_homework_data2_tip_tv, "--");
                helper.setText(R.id.item_class_homework_data3_tv, "--");
                helper.setText(R.id.item_class_homework_data3_tip_tv, "--");
                break;
        }
    }

}
