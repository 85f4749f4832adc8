/*
 * Feeds a PinnedSectionListView with a flat list of ClassHomeworkItem entries in which month
 * header rows and homework rows are mixed. Both kinds inflate the same layout; getView shows only
 * the month container for a header and otherwise an optional day header plus the homework's type,
 * title, time, student, score and status. getItemViewType reports each entry's type,
 * getViewTypeCount declares two types, and isItemViewTypePinned marks headers as the rows to pin.
 * Score text takes the teacher's score first, then the suggested score, each colored against
 * quality thresholds.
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

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.PinnedSectionListView;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class StudentHwListAdapter extends ArrayAdapter<StudentHwListAdapter.ClassHomeworkItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Must equal the number of type constants in ClassHomeworkItem, since ListView requires
     * getItemViewType to return a value from 0 to getViewTypeCount() - 1.
     */
    public final static int NUM_OF_TYPE = 2;
    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater;

    Context context;
    public StudentHwListAdapter(Context context, int resource, List<ClassHomeworkItem> objects) {
        super(context, resource, objects);
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassHomeworkItem item = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Headers and items share this layout; the branches below set container visibility,
            // and ListView hands back a convertView only of the same view type.
            convertView = inflater.inflate(R.layout.te_item_studenthw_list, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.monthTextView = convertView.findViewById(R.id.item_studenthwslist_month);
            viewHolder.weekTextView = convertView.findViewById(R.id.item_studenthwslist_week);
            viewHolder.typeImageView = convertView.findViewById(R.id.item_studenthwslist_type_img);
            viewHolder.titleTextView = convertView.findViewById(R.id.item_studenthwslist_title);
            viewHolder.updateTimeTextView = convertView.findViewById(R.id.item_studenthwslist_time);
            viewHolder.userPortraitImg = convertView.findViewById(R.id.item_studenthwslist_user_img);
            viewHolder.userNameTextView = convertView.findViewById(R.id.item_studenthwslist_user_name);
            viewHolder.tipTextView = convertView.findViewById(R.id.item_studenthwslist_tip);
            viewHolder.scoreTextView = convertView.findViewById(R.id.item_studenthwslist_score);
            viewHolder.statusTextView = convertView.findViewById(R.id.item_studenthwslist_status);
            viewHolder.monthContainer = convertView.findViewById(R.id.item_studenthwslist_month_container);
            viewHolder.dayContainer = convertView.findViewById(R.id.item_studenthwslist_day_container);
            viewHolder.classHwInfoContainer = convertView.findViewById(R.id.item_studenthwslist_hw_container);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Header rows show only the month container and hide the day and homework parts; the month
        // text still comes from studentHomework.updateTime, so a header entry needs a homework
        // too.
        if (item.showMonth) {
            viewHolder.monthContainer.setVisibility(View.VISIBLE);
            viewHolder.monthTextView.setText(CommonUtils.GetMonthString(item.studentHomework.updateTime));
            viewHolder.dayContainer.setVisibility(View.GONE);
            viewHolder.classHwInfoContainer.setVisibility(View.GONE);
        } else {
            viewHolder.monthContainer.setVisibility(View.GONE);

            // The day header is set per item from showDay and hidden otherwise, so a recycled row
            // never keeps an old date.
            if (item.showDay) {
                viewHolder.dayContainer.setVisibility(View.VISIBLE);
                viewHolder.weekTextView.setText(CommonUtils.GetWeekString(item.studentHomework.updateTime) + ", " + CommonUtils.GetDayString(item.studentHomework.updateTime));
            } else {
                viewHolder.dayContainer.setVisibility(View.GONE);
            }

            viewHolder.typeImageView.setImageResource(getDrawableByHwType(item.studentHomework.type, item.studentHomework.mode));
            // The type name and title are joined by a full-width colon here, unlike the ASCII
            // colon in JudgeStudentHwAdapter.
            viewHolder.titleTextView.setText(getHomeworkTypeString(item.studentHomework.type, item.studentHomework.mode) + "：" + item.studentHomework.title);
            viewHolder.updateTimeTextView.setText(CommonUtils.GetTimeString(item.studentHomework.updateTime));

            // A null or empty portrait URL shows img_boy; no sex field is consulted here.
            if (StringUtils.isNotEmpty(item.studentHomework.student.portraitUrl)) {
                ImageManager.GetInstance(convertView.getContext()).displayPortrait(item.studentHomework.student.portraitUrl, viewHolder.userPortraitImg);
            } else {
                viewHolder.userPortraitImg.setImageResource(R.drawable.img_boy);
            }

            // Name order: organization student name, then the student's own name, then "", each
            // step falling through when a link in the chain is null.
            String userName = Optional.of(item)
                    .map(classHomeworkItem -> classHomeworkItem.studentHomework)
                    .map(studentHomework -> studentHomework.student)
                    .map(Student::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() -> Optional.of(item)
                            .map(classHomeworkItem -> classHomeworkItem.studentHomework)
                            .map(studentHomework -> studentHomework.student)
                            .map(student -> student.name)
                            .orElse(""));

            viewHolder.userNameTextView.setText(userName);
            // Precedence: a teacher score wins over the suggested score; with neither, the
            // te_string_id203 tip is shown and the score text is cleared so a recycled row does
            // not keep an old number.
            if (item.studentHomework.score != null) {
                viewHolder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id380));
                setTeacherScoreText(viewHolder.scoreTextView, Utils.getApp().getString(R.string.te_string_id908),
                        item.studentHomework.score, item.studentHomework);

            } else if (item.studentHomework.suggestScore != null) {
                viewHolder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id377));
                setSystemScoreText(viewHolder.scoreTextView, item.studentHomework.suggestScore, item.studentHomework);
            } else {
                viewHolder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id203));
                viewHolder.scoreTextView.setText("");
            }

            // Only status 3 hides the status label; every other value shows it.
            if (item.studentHomework.status == 3) {
                viewHolder.statusTextView.setVisibility(View.GONE);
            } else {
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type fixed when the entry was constructed: 1 for header entries, 0 for
        // others.
        ClassHomeworkItem item = getItem(position);
        return item.type;
    }

    /**
     * Same 100-point bands as JudgeStudentHwAdapter: with default thresholds 4 and 2.5, a score of
     * 80 or more is green, 50 to 79 yellow and below 50 red. Only the text color changes here, not
     * the size.
     */
    private void setSystemScoreText(TextView scoreTextView, int score, StudentHomework studentHomework) {
        scoreTextView.setText(score + "");

        if (score >= 20 * (studentHomework.iflyExcellentThreshold != null ? studentHomework.iflyExcellentThreshold : 4)) {
            scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.te_green_a));
        } else if (score >= 20 * (studentHomework.iflyGoodThreshold != null ? studentHomework.iflyGoodThreshold : 2.5)) {
            scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.te_yellow_c));
        } else {
            scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.te_red_a));
        }
    }

    /**
     * Bands scale with fullScore: each 0–5 threshold is divided by 5d and multiplied by fullScore,
     * e.g. fullScore 10 with the defaults gives 4 / 5d × 10 = 8 and 2.5 / 5d × 10 = 5, so a score
     * of 7 is yellow. The 5d keeps the ratio fractional even for a whole-number threshold.
     */
    private void setTeacherScoreText(TextView scoreTextView, String tip, int score, StudentHomework studentHomework) {
        scoreTextView.setText(score + "");

        if (score >= ((studentHomework.iflyExcellentThreshold != null ? studentHomework.iflyExcellentThreshold : 4) / 5d) * studentHomework.fullScore) {
            scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.te_green_a));
        } else if (score >= ((studentHomework.iflyGoodThreshold != null ? studentHomework.iflyGoodThreshold : 2.5) / 5d) * studentHomework.fullScore) {
            scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.te_yellow_c));
        } else {
            scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.te_red_a));
        }
    }

    private String getHomeworkTypeString(byte type, byte mode) {
        return ClassHomework.resolveHwTitle(type, mode);
    }

    private int getDrawableByHwType(byte type, byte mode) {
        return ClassHomework.resolveDrawable(type, mode, false);
    }

    /**
     * One entry of the flat list; a header entry carries the homework whose updateTime names its
     * month.
     */
    public static class ClassHomeworkItem {
        public int type;
        public final static int TYPE_ITEM = 0; // 用于普通内容项
        public final static int TYPE_SECTION = 1; // 用于Section 项

        public boolean showMonth;
        public boolean showDay;
        public boolean showMonthDivider;
        public StudentHomework studentHomework;

        public ClassHomeworkItem(boolean showMonth, boolean showDay, StudentHomework studentHomework) {
            // The view type follows showMonth, so the month flag and the pinned type cannot
            // disagree.
            this.type = showMonth ? ClassHomeworkItem.TYPE_SECTION : ClassHomeworkItem.TYPE_ITEM;
            this.showMonth = showMonth;
            this.showDay = showDay;
            this.studentHomework = studentHomework;
        }
    }

    /**
     * Caches the row's child views after the first findViewById calls.
     */
    public final class ViewHolder {
        public TextView monthTextView;
        public TextView weekTextView;
        public ImageView typeImageView;
        public TextView titleTextView;
        public TextView updateTimeTextView;
        public ImageView userPortraitImg;
        public TextView userNameTextView;
        public TextView tipTextView;
        public TextView scoreTextView;
        public TextView statusTextView;
        public View monthContainer;
        public View dayContainer;
        public View classHwInfoContainer;
    }

    @Override
    public int getViewTypeCount() {
        return NUM_OF_TYPE;
    }

    /**
     * Only header rows, type TYPE_SECTION, are reported as pinnable.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == ClassHomeworkItem.TYPE_SECTION;
    }
}
