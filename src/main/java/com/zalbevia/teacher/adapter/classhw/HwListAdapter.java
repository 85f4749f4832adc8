/*
 * Renders a list of class homework entries for a pinned-section list, where each entry is either a
 * month header row or a homework row. A homework row shows an optional day header and divider, a
 * type icon, the title, the publish time, a deadline countdown, a committed ratio and a status
 * badge. The badge's colors and text depend on the homework's status, its type and its student
 * counts. Callers build ClassHomeworkItem wrappers whose flags decide which parts of the shared
 * row layout are visible. getView reuses recycled rows through a ViewHolder stored as the view
 * tag. The deadline text is computed against the device clock on each render.
 */
package com.zalbevia.teacher.adapter.classhw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.PinnedSectionListView;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.Date;
import java.util.List;

/**
 * Adapter with two view types, 0 for homework rows and 1 for month headers, matching
 * ClassHomeworkItem.TYPE_ITEM and TYPE_SECTION. Both types use the same inflated layout and differ
 * only in which containers are shown.
 */
public class HwListAdapter extends ArrayAdapter<HwListAdapter.ClassHomeworkItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Reported by getViewTypeCount, so getItemViewType must only return 0 or 1. Adding a row type
     * means raising this value as well.
     */
    public static final int NUM_OF_TYPE = 2;

    private LayoutInflater inflater;

    /**
     * resId goes only to ArrayAdapter; getView inflates te_item_hwlist itself, so resId does not
     * choose the row layout here.
     */
    public HwListAdapter(Context context, int resId, List<ClassHomeworkItem> items) {
        super(context, resId, items);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassHomeworkItem item = getItem(position);
        ViewHolder holder;
        // A fresh row gets a ViewHolder with every child looked up once and stored as the tag. A
        // recycled row reuses its tag. This works for both view types because they inflate the
        // same layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.te_item_hwlist, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.monthTextView = (TextView) convertView.findViewById(R.id.item_hwlist_month);
            holder.weekTextView = (TextView) convertView.findViewById(R.id.item_hwlist_week);
            holder.typeImageView = (ImageView) convertView.findViewById(R.id.item_hwlist_img);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_hwlist_title);
            holder.statusTextView = (TERoundTextView) convertView.findViewById(R.id.item_hwlist_status);
            holder.publishTimeTextView = (TextView) convertView.findViewById(R.id.item_hwlist_publish_time);
            holder.deadlineTextView = (TextView) convertView.findViewById(R.id.item_hwlist_deadline);
            holder.commitRatioTextView = (TextView) convertView.findViewById(R.id.item_hwlist_commit_ratio);
            holder.monthContainer = convertView.findViewById(R.id.item_hwlist_month_container);
            holder.dayContainer = convertView.findViewById(R.id.item_hwlist_day_container);
            holder.classHwInfoContainer = convertView.findViewById(R.id.item_hwlist_info_container);
            holder.monthDivider = convertView.findViewById(R.id.item_hwlist_divide_month);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // item render
        if(item.showMonth) {
            holder.monthContainer.setVisibility(View.VISIBLE);
            holder.monthTextView.setText(CommonUtils.GetMonthString(item.classHomework.createTime));
            holder.dayContainer.setVisibility(View.GONE);
            holder.monthDivider.setVisibility(View.GONE);
            holder.classHwInfoContainer.setVisibility(View.GONE);
        } else {
            // Recycled rows may carry the previous item's state, so the month container, day
            // header and divider visibilities are set explicitly on this path.
            holder.monthContainer.setVisibility(View.GONE);
            if(item.showDay) {
                holder.dayContainer.setVisibility(View.VISIBLE);
                // Homework created today gets a fixed string. Any other day shows the week string
                // and the day string joined by a full-width comma.
                if(TimeUtils.isToday(new Date(item.classHomework.createTime))) {
                    holder.weekTextView.setText(Utils.getApp().getString(R.string.te_string_id872));
                } else {
                    holder.weekTextView.setText(CommonUtils.GetWeekString(item.classHomework.createTime) + "，" + CommonUtils.GetDayString(item.classHomework.createTime));
                }
            } else {
                holder.dayContainer.setVisibility(View.GONE);
            }
            if(item.showMonthDivider) {
                holder.monthDivider.setVisibility(View.VISIBLE);
            } else {
                holder.monthDivider.setVisibility(View.GONE);
            }

            // default
            holder.typeImageView.setImageResource(getDrawableByHwType(item.classHomework, false));

            holder.titleTextView.setText(item.classHomework.title);

            // Status 20 prefixes the publish time with an extra string. The status-20 badge branch
            // below writes the same text again.
            if (item.classHomework.status == 20) {
                holder.publishTimeTextView.setText(Utils.getApp().getString(R.string.te_string_id276) + CommonUtils.GetTimeString(item.classHomework.publishTime));
            } else {
                holder.publishTimeTextView.setText(CommonUtils.GetTimeString(item.classHomework.publishTime));
            }
            holder.deadlineTextView.setText(getDeadline(item.classHomework));

            // Committed counts both finished and judged students, and the total adds unfinished
            // and given-up students. For example, finished 3, judged 2, unfinished 4 and giveup 1
            // shows "5/10".
            int committedNum = item.classHomework.finishedCount + item.classHomework.judgedCount;
            int totalNum = committedNum + item.classHomework.unfinishedCount + item.classHomework.giveupCount;
            holder.commitRatioTextView.setText(Utils.getApp().getString(R.string.te_string_id874) + committedNum + "/" + totalNum);

            // 根据当前状态，进行UI更改
            if (item.classHomework.status == 20) {
                holder.typeImageView.setImageResource(getDrawableByHwType(item.classHomework, false));
                holder.titleTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_black_d));
                holder.statusTextView.setSolidColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                holder.statusTextView.setBorderColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                holder.statusTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_white));
                holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id343));
                holder.publishTimeTextView.setText(Utils.getApp().getString(R.string.te_string_id276) + CommonUtils.GetTimeString(item.classHomework.publishTime));
            } else if (isUnviewedCountType(item.classHomework.resolveHomeworkType())) {
                // 按未查看数显示状态
                if (item.classHomework.practiceUnviewedCount == 0) {
                    if (item.classHomework.unfinishedCount != 0) {
                        holder.titleTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_black_d));
                        holder.statusTextView.setSolidColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                        holder.statusTextView.setBorderColor(ContextCompat.getColor(convertView.getContext(), R.color.te_full_trans));
                        holder.statusTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_white));
                        holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id807));
                    } else {
                        holder.typeImageView.setImageResource(getDrawableByHwType(item.classHomework, true));
                        holder.titleTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_black_a));
                        holder.statusTextView.setSolidColor(ContextCompat.getColor(convertView.getContext(), R.color.te_full_trans));
                        holder.statusTextView.setBorderColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                        holder.statusTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                        if (item.classHomework.judgedCount == 0) {
                            holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id808));
                        } else {
                            holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id809));
                        }
                    }
                } else {
                    holder.titleTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_black_d));
                    holder.statusTextView.setSolidColor(ContextCompat.getColor(convertView.getContext(), R.color.te_blue_c));
                    holder.statusTextView.setBorderColor(ContextCompat.getColor(convertView.getContext(), R.color.te_full_trans));
                    holder.statusTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_white));
                    holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id824));
                }

            } else {
                // 其它
                if (item.classHomework.finishedCount == 0) {
                    if (item.classHomework.unfinishedCount != 0) {
                        holder.titleTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_black_d));
                        holder.statusTextView.setSolidColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                        holder.statusTextView.setBorderColor(ContextCompat.getColor(convertView.getContext(), R.color.te_full_trans));
                        holder.statusTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_white));
                        holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id807));
                    } else {
                        holder.typeImageView.setImageResource(getDrawableByHwType(item.classHomework, true));
                        holder.titleTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_black_a));
                        holder.statusTextView.setSolidColor(ContextCompat.getColor(convertView.getContext(), R.color.te_full_trans));
                        holder.statusTextView.setBorderColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                        holder.statusTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_gray_b));
                        if (item.classHomework.judgedCount == 0) {
                            holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id808));
                        } else {
                            holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id809));
                        }
                    }
                } else {
                    holder.titleTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_black_d));
                    holder.statusTextView.setSolidColor(ContextCompat.getColor(convertView.getContext(), R.color.te_blue_c));
                    holder.statusTextView.setBorderColor(ContextCompat.getColor(convertView.getContext(), R.color.te_full_trans));
                    holder.statusTextView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.te_white));
                    holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id825));
                }
            }
        }

        return convertView;
    }

    // 这些作业类型按未查看数显示状态
    private static boolean isUnviewedCountType(byte hwType) {
        return hwType == 14 || hwType == 15 || hwType == 17 || hwType == 18;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's type field, 0 or 1, which the list uses to pick a recycle pool.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return NUM_OF_TYPE;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Returns true only when the argument equals 1, the value of
        // ClassHomeworkItem.TYPE_SECTION.
        return position == 1;
    }

    /**
     * Delegates to ClassHomework; isDone selects the done variant of the type icon.
     */
    private int getDrawableByHwType(ClassHomework classHomework, boolean isDone){
        return classHomework.getDrawableByHwType(isDone);
    }

    /**
     * A null deadline gives an empty string, and a deadline at or before now gives id345.
     * Otherwise the remaining milliseconds are split into days, hours, minutes and seconds, and
     * only the largest nonzero unit is shown.
     */
    private String getDeadline(ClassHomework classHomework) {
        if(classHomework.deadlineTime != null) {
            long deadlineTimeMilli = classHomework.deadlineTime - System.currentTimeMillis();
            if(deadlineTimeMilli <= 0) {
                return Utils.getApp().getString(R.string.te_string_id345);
            } else {
                // The largest product, 86,400,000, fits in an int, so the multiplication is exact
                // before widening to long.
                long minDay = 1000 * 60 * 60 * 24;
                long minHour = 1000 * 60 * 60;
                long minMin = 1000 * 60;

                long day = deadlineTimeMilli / minDay;
                // Months are counted as whole 30-day blocks. Any day count of 30 or more therefore
                // takes the month branch, which is why the day branch also requires day below 30.
                long month = day / 30;
                deadlineTimeMilli = deadlineTimeMilli - day * minDay;
                long hour = deadlineTimeMilli / minHour;
                deadlineTimeMilli = deadlineTimeMilli - hour * minHour;
                long min = deadlineTimeMilli / minMin;
                deadlineTimeMilli = deadlineTimeMilli - min * minMin;
                long sec = deadlineTimeMilli / 1000;

                // Worked cases: 45 days left gives day 45 and month 1, so the month string shows
                // 1. Three hours twenty minutes left gives day 0 and hour 3, so the hour string
                // shows 3. Under one second left, for example 500 ms, makes sec 0, no branch
                // matches and the empty string is returned.
                if(month > 0) {
                    return String.format(Utils.getApp().getString(R.string.te_string_id886), month);
                } else if(day > 0 && day < 30) {
                    return String.format(Utils.getApp().getString(R.string.te_string_id887), day);
                } else if(hour > 0 && hour < 24) {
                    return String.format(Utils.getApp().getString(R.string.te_string_id888), hour);
                } else if(min > 0 && min < 60) {
                    return String.format(Utils.getApp().getString(R.string.te_string_id889), min);
                } else if(sec > 0 && sec < 60) {
                    return String.format(Utils.getApp().getString(R.string.te_string_id890), sec);
                }
            }
        }
        return "";
    }

    /**
     * Wraps one ClassHomework with display flags. showMonth also fixes the view type, and the
     * other flags are public so the caller can set them after construction.
     */
    public static class ClassHomeworkItem {
        public static final int TYPE_ITEM  = 0;
        public static final int TYPE_SECTION = 1;

        // 显示年月或显示日期
        public boolean showMonth;   // 显示年月累计，不显示作业内容
        public boolean showDay;     // 显示日期
        /**
         * Starts false in the constructor; getView shows the divider only on homework rows where
         * the caller has set it to true.
         */
        public boolean showMonthDivider;

        public int type;
        public ClassHomework classHomework;

        public ClassHomeworkItem(boolean showMonth,
                                 boolean showDay,
                                 ClassHomework classHomework) {
            // A month header is always TYPE_SECTION and anything else is TYPE_ITEM, so type and
            // showMonth never disagree after construction.
            this.type = showMonth ? TYPE_SECTION : TYPE_ITEM;
            this.showMonth = showMonth;
            this.showDay = showDay;
            this.showMonthDivider = false;
            this.classHomework = classHomework;
        }
    }

    /**
     * Caches the child views of one inflated row so rebinding skips findViewById; one instance is
     * shared by both row types.
     */
    public final class ViewHolder {
        public TextView monthTextView;
        public TextView weekTextView;
        public ImageView typeImageView;
        public TextView titleTextView;
        public TERoundTextView statusTextView;
        public TextView publishTimeTextView;
        public TextView deadlineTextView;
        public TextView commitRatioTextView;
        public View monthContainer;
        public View dayContainer;
        public View classHwInfoContainer;
        public View monthDivider;
    }
}
