/*
 * Builds the header bar of a statistics screen. It has a back button that finishes the hosting
 * Activity, a title, an optional row of equal-width tabs with a sliding indicator, and a date
 * label that opens a date picker. Tab state lives in currentChoosePosition and tabTextList.
 * setTabText must run before any selection change, because updateChooseState reads both the tab
 * child views and the list size. A date picked in the dialog first updates the label through
 * setDates, then goes to the registered OnDateSelectListener.
 */
package com.zalbevia.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.time.DateChooseDialog;
import com.zalbevia.teacher.view.time.OnDateSelectListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudyStatHeaderView extends FrameLayout {

    private ImageView backIv;

    private TextView titleTv;

    private LinearLayout tabContainerLl;

    private ImageView indicatorIv;

    private LinearLayout timeContainerLl;

    private TextView startTimeTv;

    private ImageView calendarIv;

    private TextView endTimeTv;

    private OnTabClickListener onTabClickListener;

    private OnDateSelectListener onDateSelectListener;

    private List<String> tabTextList;

    /**
     * Index of the bold tab. It starts at 0 and is checked against the list size only in
     * setTabText.
     */
    private int currentChoosePosition;

    private OnClickListener tabOnClickListener;

    /**
     * A single entry shows one date; with more entries, the first two are shown as start and end.
     */
    private List<Date> dates;

    public StudyStatHeaderView(Context context) {
        this(context, null);
    }

    public StudyStatHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_study_stat_header, this);

        backIv = findViewById(R.id.back_iv);
        titleTv = findViewById(R.id.title_tv);
        tabContainerLl = findViewById(R.id.tab_container_ll);
        indicatorIv = findViewById(R.id.indicator_iv);
        timeContainerLl = findViewById(R.id.time_container_ll);
        startTimeTv = findViewById(R.id.start_time_tv);
        endTimeTv = findViewById(R.id.end_time_tv);
        calendarIv = findViewById(R.id.calendar_iv);

        // The context must be an Activity for this cast. setBackOnClickListener replaces this
        // default behaviour.
        backIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        tabOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the tab index set in setTabText.
                int position = (int)v.getTag();
                // Clicking the tab that is already selected does nothing and sends no callback.
                if (position == currentChoosePosition) {
                    return;
                }
                // This must run before the field is updated, because updateChooseState uses the
                // old currentChoosePosition to unbold the previous tab.
                updateChooseState(position);
                currentChoosePosition = position;
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(currentChoosePosition);
                }
            }
        };

        timeContainerLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a BaseActivity here. The header's own label is updated
                // before the outside listener hears about the new dates.
                DateChooseDialog.start((BaseActivity) getContext(), new OnDateSelectListener() {
                    @Override
                    public void onDateSelect(List<Date> dateList) {
                        setDates(dateList);
                        if (onDateSelectListener != null) {
                            onDateSelectListener.onDateSelect(dateList);
                        }
                    }
                });
            }
        });

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.te_blue_r));

        // Starts with a single date, the current moment, so the label is filled before the picker
        // is ever used.
        dates = new ArrayList<>();
        Date date = new Date();
        dates.add(date);
        setDates(dates);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        backIv.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }


    public void setTabText(List<String> tabTextList) {
        // A null list hides both the tabs and the indicator, and leaves the previous tabTextList
        // and position as they were.
        if (tabTextList == null) {
            indicatorIv.setVisibility(View.GONE);
            tabContainerLl.setVisibility(View.GONE);
            return;
        }

        indicatorIv.setVisibility(View.VISIBLE);
        tabContainerLl.setVisibility(View.VISIBLE);

        // Old tabs are removed first, so repeated calls rebuild the row instead of appending to
        // it.
        tabContainerLl.removeAllViews();

        this.tabTextList = tabTextList;

        for (int i = 0; i < tabTextList.size(); i++) {
            String tabText = tabTextList.get(i);
            TextView textView = new TextView(getContext());
            textView.setText(tabText);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.te_white));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Width 0 with weight 1 splits the row evenly, which matches the itemWidth calculation
            // in updateChooseState.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            textView.setLayoutParams(layoutParams);
            // The index tag tells the shared click listener which tab was hit.
            textView.setTag(i);
            textView.setOnClickListener(tabOnClickListener);
            tabContainerLl.addView(textView);
        }

        // A stored position past the last index resets to 0. For example, with 3 tabs,
        // position 3 becomes 0.
        if (currentChoosePosition >= tabTextList.size()) {
            currentChoosePosition = 0;
        }

        // Reapplies the bold style and indicator position for the kept selection on the newly
        // built tab views.
        updateChooseState(currentChoosePosition);
    }

    private void updateChooseState(int position) {
        // Both the old and new positions must be valid child indexes. When they are equal, the
        // same view is unbolded and then bolded again.
        TextView oldTextView = (TextView) tabContainerLl.getChildAt(currentChoosePosition);
        oldTextView.setTypeface(Typeface.DEFAULT);
        oldTextView.setTextSize(14);

        TextView newTextView = (TextView) tabContainerLl.getChildAt(position);
        newTextView.setTypeface(Typeface.DEFAULT_BOLD);
        newTextView.setTextSize(16);

        LinearLayout.LayoutParams indicatorLp = (LinearLayout.LayoutParams) indicatorIv.getLayoutParams();
        // Indicator placement assumes the tab row spans the full screen width. For example, a 1080
        // px screen with 3 tabs gives itemWidth 360. If 31 dp is 93 px, position 1 gets 360 + (360
        // - 93) / 2 = 360 + 133 = 493 px, which centres a 31 dp wide indicator under the tab.
        int itemWidth = ScreenUtils.getScreenWidth() / tabTextList.size();
        int leftMargin = position * itemWidth + (itemWidth - ViewUtils.dp2px(getContext(), 31)) / 2;
        indicatorLp.leftMargin = leftMargin;
        indicatorIv.setLayoutParams(indicatorLp);
    }

    /**
     * Sets the selection from code without calling onTabClickListener. It does nothing until
     * setTabText has supplied a list.
     */
    public void updateTabChoosePosition(int position) {
        if (tabTextList == null) {
            return;
        }
        updateChooseState(position);
        currentChoosePosition = position;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * The list is stored as given. A date in the current year uses the te_string_id2518 format and
     * any other date uses te_string_id2519. A range uses the current-year format only when both
     * ends fall in the current year; otherwise both ends use the other format.
     */
    public void setDates(List<Date> dates) {
        this.dates = dates;
        if (dates.size() == 1) {
            if (CommonUtils.isSameYear(dates.get(0).getTime(), System.currentTimeMillis())) {
                startTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(dates.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2518)));
            } else {
                startTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(dates.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2519)));
            }
            // With a single date, the end label is hidden.
            endTimeTv.setVisibility(View.GONE);
        } else {
            endTimeTv.setVisibility(View.VISIBLE);
            long currentTimeMillis = System.currentTimeMillis();
            if (CommonUtils.isSameYear(dates.get(0).getTime(), currentTimeMillis) &&
                    CommonUtils.isSameYear(dates.get(1).getTime(), currentTimeMillis)) {
                startTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(dates.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2518)));
                endTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(dates.get(1).getTime(), Utils.getApp().getString(R.string.te_string_id2518)));
            } else {
                startTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(dates.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2519)));
                endTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(dates.get(1).getTime(), Utils.getApp().getString(R.string.te_string_id2519)));
            }
        }
    }

    /**
     * Despite its name, this registers the listener that receives dates picked in the dialog.
     */
    public void setOnTimeChooseListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
