/*
 * Binds each unfinished-homework record to one list row, filling in the type label and icon, the
 * title, the unfinished student count, the time labels and an optional creation-date header.
 * Records of type 21 show only their exam end time, while other types show the publish time and,
 * when there is one, the deadline. Each timestamp is formatted with one of two patterns, chosen by
 * whether it falls in the current year. A header appears on the first row and wherever an item's
 * creation day differs from the previous item's, so grouping relies on the data list being ordered
 * by creation time.
 */
package com.zalbevia.teacher.adapter.studystatistics;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.ClassStatUnFinishedHw;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

public class StatisticsUnfinishedClazzHwAdapter extends BaseQuickAdapter<ClassStatUnFinishedHw, BaseViewHolder> {

    public StatisticsUnfinishedClazzHwAdapter(int layoutResId, List<ClassStatUnFinishedHw> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ClassStatUnFinishedHw homeworkBasicVo) {
        TextView createTimeTv = viewHolder.getView(R.id.item_create_time_tv);
        TextView typeTv = viewHolder.getView(R.id.item_clazz_hw_type_tv);
        ImageView typeIv = viewHolder.getView(R.id.item_clazz_hw_type_iv);
        TextView unfinishedCountTv = viewHolder.getView(R.id.item_clazz_hw_unfinished_count_tv);
        TextView titleTv = viewHolder.getView(R.id.item_clazz_hw_title_tv);
        TextView publishTimeTv = viewHolder.getView(R.id.item_publish_time_tv);
        TextView deadlineTimeTv = viewHolder.getView(R.id.item_deadline_time_tv);
        View bottomDividerView = viewHolder.getView(R.id.item_bottom_divider_view);

        typeTv.setText(getTitleByHwType(homeworkBasicVo));
        titleTv.setText(homeworkBasicVo.title);
        typeIv.setImageResource(getDrawableByHwType(homeworkBasicVo));
        // The count is appended straight after the localized te_string_id931 text by
        // concatenation, with no formatting placeholder.
        unfinishedCountTv.setText(Utils.getApp().getString(R.string.te_string_id931) + homeworkBasicVo.unFinishedStudentCount);

        // type 21 shows the exam end time instead of publish and deadline times
        if (homeworkBasicVo.type == 21) {
            // Rows are recycled, so every branch sets visibility explicitly. INVISIBLE rather than
            // GONE keeps the deadline line and divider taking up space, and the non-null deadline
            // branch below sets them back to VISIBLE.
            deadlineTimeTv.setVisibility(View.INVISIBLE);
            bottomDividerView.setVisibility(View.INVISIBLE);
            long time = homeworkBasicVo.examEndTime;
            // Current-year timestamps use pattern te_string_id2503 and others use
            // te_string_id2504. The result goes into the te_string_id2505 template, and the
            // publish-time view is reused to show the exam end time.
            boolean isSameYear = CommonUtils.isSameYear(time, System.currentTimeMillis());
            if (isSameYear) {
                publishTimeTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id2505), CommonUtils.GetCommonDateAndTimeString(time, Utils.getApp().getString(R.string.te_string_id2503))));
            } else {
                publishTimeTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id2505), CommonUtils.GetCommonDateAndTimeString(time, Utils.getApp().getString(R.string.te_string_id2504))));
            }
        } else {
            // The publish time uses the same year test and patterns, wrapped in the
            // te_string_id2500 template.
            boolean isSameYear = CommonUtils.isSameYear(homeworkBasicVo.publishTime, System.currentTimeMillis());
            if (isSameYear) {
                publishTimeTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id2500), CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.publishTime, Utils.getApp().getString(R.string.te_string_id2503))));
            } else {
                publishTimeTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id2500), CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.publishTime, Utils.getApp().getString(R.string.te_string_id2504))));
            }

            // A null deadline hides both the deadline text and the divider. Otherwise both are
            // shown, and the deadline is formatted like the publish time inside the
            // te_string_id2506 template.
            if (homeworkBasicVo.deadlineTime != null) {
                deadlineTimeTv.setVisibility(View.VISIBLE);
                bottomDividerView.setVisibility(View.VISIBLE);
                isSameYear = CommonUtils.isSameYear(homeworkBasicVo.deadlineTime, System.currentTimeMillis());
                if (isSameYear) {
                    deadlineTimeTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id2506), CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.deadlineTime, Utils.getApp().getString(R.string.te_string_id2503))));
                } else {
                    deadlineTimeTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id2506), CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.deadlineTime, Utils.getApp().getString(R.string.te_string_id2504))));
                }
            } else {
                deadlineTimeTv.setVisibility(View.INVISIBLE);
                bottomDividerView.setVisibility(View.INVISIBLE);
            }
        }

        // Creation-date headers use pattern te_string_id2501 for the current year and
        // te_string_id2502 otherwise. For creation days A, A, B at positions 0, 1, 2, rows 0 and 2
        // show a header and row 1 hides it.
        int itemPosition = viewHolder.getAdapterPosition();
        if (itemPosition == 0) {
            createTimeTv.setVisibility(View.VISIBLE);
            boolean isSameYear = CommonUtils.isSameYear(homeworkBasicVo.createTime, System.currentTimeMillis());
            if (isSameYear) {
                CharSequence time = CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.createTime, Utils.getApp().getString(R.string.te_string_id2501));
                createTimeTv.setText(time);
            } else {
                CharSequence time = CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.createTime, Utils.getApp().getString(R.string.te_string_id2502));
                createTimeTv.setText(time);
            }
        } else {
            // The previous item is looked up in the adapter's data list, using the adapter
            // position as the index.
            ClassStatUnFinishedHw lastHw = getData().get(itemPosition - 1);
            boolean isSameDay = CommonUtils.isSameDay(homeworkBasicVo.createTime, lastHw.createTime);
            if (!isSameDay) {
                createTimeTv.setVisibility(View.VISIBLE);
                boolean isSameYear = CommonUtils.isSameYear(homeworkBasicVo.createTime, System.currentTimeMillis());
                if (isSameYear) {
                    CharSequence time = CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.createTime, Utils.getApp().getString(R.string.te_string_id2501));
                    createTimeTv.setText(time);
                } else {
                    CharSequence time = CommonUtils.GetCommonDateAndTimeString(homeworkBasicVo.createTime, Utils.getApp().getString(R.string.te_string_id2502));
                    createTimeTv.setText(time);
                }
            } else {
                // GONE, unlike the INVISIBLE used above, removes the header's space so that rows
                // from the same day sit together.
                createTimeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label comes from ClassHomework and depends on both the type and the mode of the record.
     */
    private String getTitleByHwType(ClassStatUnFinishedHw vo) {
        return ClassHomework.resolveHwTitle(vo.type, vo.mode);
    }

    /**
     * The icon also depends on type and mode; the third argument is always false here.
     */
    private int getDrawableByHwType(ClassStatUnFinishedHw vo) {
        return ClassHomework.resolveDrawable(vo.type, vo.mode, false);
    }
}
