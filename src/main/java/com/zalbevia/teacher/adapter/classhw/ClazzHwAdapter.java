/*
 * Binds ClassHomework rows for a BaseQuickAdapter list. Each convert call sets the homework type's
 * title, icon and color, which come from the item itself. It also picks a status label from the
 * item's counts, shows submitted and total counts, and formats the publish, deadline or exam-end
 * times with a pattern that depends on whether the time falls in the current year. When
 * showTimeDivider is on, a date header appears on the first row and on each row whose day differs
 * from the row before it. setOrderByTime decides whether those headers compare createTime or
 * publishTime.
 */
package com.zalbevia.teacher.adapter.classhw;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.fragment.ClazzHwListFragment;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

/**
 * 班级作业适配器
 */
public class ClazzHwAdapter extends BaseQuickAdapter<ClassHomework, BaseViewHolder> {
    /**
     * Stays null until setOrderByTime is called. Since ORDER_BY_CREATE_TIME.equals(null) is false,
     * the date headers then use publishTime.
     */
    private Integer orderByTime;
    // 展示作业状态（进行中，已结束）
    private final boolean showStatus;
    // 展示日期分隔栏
    private final boolean showTimeDivider;

    public ClazzHwAdapter(int layoutResId, List<ClassHomework> data, boolean showStatus, boolean showTimeDivider) {
        super(layoutResId, data);
        this.showStatus = showStatus;
        this.showTimeDivider = showTimeDivider;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ClassHomework item) {
        TextView createTimeTv = helper.getView(R.id.create_time_tv);
        TextView clazzHwTypeTv = helper.getView(R.id.clazz_hw_type_tv);
        ImageView clazzHwTypeIv = helper.getView(R.id.clazz_hw_type_iv);
        TextView clazzHwStatusTv = helper.getView(R.id.clazz_hw_status_tv);
        // Visibility is set on every bind, not only on creation, so recycled rows keep following
        // showStatus.
        clazzHwStatusTv.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        TextView clazzHwTitleTv = helper.getView(R.id.clazz_hw_title_tv);
        TextView publishTimeTv = helper.getView(R.id.publish_time_tv);
        TextView deadlineTimeTv = helper.getView(R.id.deadline_time_tv);
        TextView submitTv = helper.getView(R.id.submit_tv);
        submitTv.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        TextView submitCountTv = helper.getView(R.id.submit_count_tv);
        submitCountTv.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        TextView allCountTv = helper.getView(R.id.all_count_tv);
        allCountTv.setVisibility(showStatus ? View.VISIBLE : View.GONE);

        View bottomDividerView = helper.getView(R.id.bottom_divider_view);

        clazzHwTypeTv.setText(getTitleByHwType(item));
        clazzHwTitleTv.setText(item.title);
        // Status 20 gets the future-style icon, label te_string_id343 and a gray status color;
        // every other status goes to the else branch.
        if (item.status == 20){//未开始
            clazzHwTypeIv.setImageResource(getDrawableByHwType(item, true));
            clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id343));
            submitCountTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_a));
            clazzHwTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_a));
            clazzHwTypeTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_a));
            clazzHwStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_gray_b));
        }
        else{
            clazzHwTypeIv.setImageResource(getDrawableByHwType(item, false));
            // 待批改
            byte type = item.resolveHomeworkType();
            // Types 14, 15, 17 and 18 decide "needs attention" from practiceUnviewedCount, while
            // other types use finishedCount. A nonzero count shows red te_string_id810. Otherwise
            // the label is id807 if any student is unfinished, id808 if none are judged, and id809
            // if not.
            if (type == 14 || type == 15 || type == 17 || type == 18) {
                if (item.practiceUnviewedCount == 0){
                    clazzHwStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_a));
                    if (item.unfinishedCount != 0) { // 尚有未完成的学生
                        clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id807));
                    } else if (item.judgedCount == 0){ // 已提交的学生均未批改
                        clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id808));
                    } else { // 已提交的均已批改
                        clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id809));
                    }
                }
                else{
                    clazzHwStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_red_e));
                    clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id810));
                }
            }
            else{
                if (item.finishedCount == 0){
                    clazzHwStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_a));
                    if (item.unfinishedCount != 0) { // 尚有未完成的学生
                        clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id807));
                    } else if (item.judgedCount == 0){ // 已提交的学生均未批改
                        clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id808));
                    } else { // 已提交的均已批改
                        clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id809));
                    }
                }
                else{
                    clazzHwStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_red_e));
                    clazzHwStatusTv.setText(Utils.getApp().getString(R.string.te_string_id810));
                }
            }
            submitCountTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_d));
            clazzHwTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_d));
            clazzHwTypeTv.setTextColor(getColorByHwType(item));
        }

        // Submitted counts both finished and judged work; the total adds unfinished and given-up
        // students. For example, finished 3, judged 5, unfinished 2 and giveup 1 show "8" and
        // "/11".
        int submitCount = item.finishedCount + item.judgedCount;
        int allCount = item.unfinishedCount + submitCount + item.giveupCount;
        submitCountTv.setText(submitCount + "");
        allCountTv.setText("/" + allCount );

        // Type 21 shows the exam end time in the publish-time view and hides the deadline and
        // bottom divider. For this type, item.homework.hwConfig.examConfig must all be non-null.
        if (item.resolveHomeworkType() == 21) {
            // INVISIBLE rather than GONE keeps the row's layout height the same whether or not a
            // deadline is shown.
            deadlineTimeTv.setVisibility(View.INVISIBLE);
            bottomDividerView.setVisibility(View.INVISIBLE);
            long examEndTime = item.homework.hwConfig.examConfig.examEndTime;
            // Same-year times use pattern te_string_id2503 and other years use te_string_id2504;
            // the result is inserted into the te_string_id2505 template.
            if (CommonUtils.isSameYear(examEndTime, System.currentTimeMillis())) {
                String pastest = String.format(Utils.getApp().getString(R.string.te_string_id2505), CommonUtils.GetCommonDateAndTimeString(examEndTime, Utils.getApp().getString(R.string.te_string_id2503)));
                publishTimeTv.setText(pastest);
            } else {
                String pastest = String.format(Utils.getApp().getString(R.string.te_string_id2505), CommonUtils.GetCommonDateAndTimeString(examEndTime, Utils.getApp().getString(R.string.te_string_id2504)));
                publishTimeTv.setText(pastest);
            }
        } else {
            if (CommonUtils.isSameYear(item.publishTime, System.currentTimeMillis())) {
                String pastest = String.format(Utils.getApp().getString(R.string.te_string_id2500), CommonUtils.GetCommonDateAndTimeString(item.publishTime, Utils.getApp().getString(R.string.te_string_id2503)));
                publishTimeTv.setText(pastest);
            } else {
                String pastest = String.format(Utils.getApp().getString(R.string.te_string_id2500), CommonUtils.GetCommonDateAndTimeString(item.publishTime, Utils.getApp().getString(R.string.te_string_id2504)));
                publishTimeTv.setText(pastest);
            }
            // deadlineTime can be null, and then the deadline line is hidden. When one exists, the
            // views are made VISIBLE again because a recycled row may have hidden them.
            if (item.deadlineTime != null) {
                deadlineTimeTv.setVisibility(View.VISIBLE);
                bottomDividerView.setVisibility(View.VISIBLE);
                if (CommonUtils.isSameYear(item.deadlineTime, System.currentTimeMillis())) {
                    String deadline = String.format(Utils.getApp().getString(R.string.te_string_id2506), CommonUtils.GetCommonDateAndTimeString(item.deadlineTime, Utils.getApp().getString(R.string.te_string_id2503)));
                    deadlineTimeTv.setText(deadline);
                } else {
                    String deadline = String.format(Utils.getApp().getString(R.string.te_string_id2506), CommonUtils.GetCommonDateAndTimeString(item.deadlineTime, Utils.getApp().getString(R.string.te_string_id2504)));
                    deadlineTimeTv.setText(deadline);
                }
            } else {
                deadlineTimeTv.setVisibility(View.INVISIBLE);
                bottomDividerView.setVisibility(View.INVISIBLE);
            }
        }

        // findTime is this row's sort-key time. It must be chosen the same way as lastFindTime
        // below, or neighbouring rows would be compared on different fields.
        long findTime = item.publishTime;
        if (ClazzHwListFragment.ORDER_BY_CREATE_TIME.equals(orderByTime)) {
            findTime = item.createTime;
        }

        // The first position always shows a header when showTimeDivider is on, because it has no
        // row before it to compare with.
        if (helper.getAdapterPosition() == 0) {
            createTimeTv.setVisibility(showTimeDivider ? View.VISIBLE : View.GONE);
            if (CommonUtils.isSameYear(findTime, System.currentTimeMillis())) {
                createTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(findTime, Utils.getApp().getString(R.string.te_string_id2501)));
            } else {
                createTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(findTime, Utils.getApp().getString(R.string.te_string_id2502)));
            }
        }
        else{
            // Reads the previous item straight from getData(), so the header depends on the order
            // of the data list. For example, two homeworks published on the same day share one
            // header, and the second row's header is GONE.
            ClassHomework lastClassHomework = getData().get(helper.getAdapterPosition() - 1);
            long lastFindTime = lastClassHomework.publishTime;
            if (ClazzHwListFragment.ORDER_BY_CREATE_TIME.equals(orderByTime)) {
                lastFindTime = lastClassHomework.createTime;
            }
            if (showTimeDivider && !CommonUtils.isSameDay(findTime, lastFindTime)) {
                createTimeTv.setVisibility(View.VISIBLE);
                if (CommonUtils.isSameYear(findTime, System.currentTimeMillis())) {
                    createTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(findTime,
                            Utils.getApp().getString(R.string.te_string_id2501)));
                } else {
                    createTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(findTime,
                            Utils.getApp().getString(R.string.te_string_id2502)));
                }
            }else{
                // Also reached when showTimeDivider is false, which hides headers on every row
                // except the first, where the flag already sets GONE.
                createTimeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These three helpers just pass through to the ClassHomework's own methods for type color,
     * title and icon.
     */
    private int getColorByHwType(ClassHomework classHomework){
        return classHomework.getColorByHwType();
    }

    private String getTitleByHwType(ClassHomework classHomework){
        return classHomework.getTitleByHwType();
    }

    private int getDrawableByHwType(ClassHomework classHomework, boolean isFuture){
        return classHomework.getDrawableByHwType(isFuture);
    }

    /**
     * Does not refresh the list. Rows already bound keep their headers until they are bound again,
     * so a data refresh has to follow the change.
     */
    public void setOrderByTime(Integer orderByTime) {
        this.orderByTime = orderByTime;
    }
}
