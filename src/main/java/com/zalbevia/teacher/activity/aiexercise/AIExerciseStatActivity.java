/*
 * Shows a class's per-student AI exercise statistics over three time windows, with one swipeable
 * page per window and a matching row of tabs above the pages. initData builds the window list,
 * initView wires the pager and its adapter, and initTab inflates one tab per label. A tab click
 * only moves the pager; the pager's page-selected callback restyles the tabs and updates
 * chooseIndex. timeStringList and timeList share positions: label i names window i, and each
 * page's fragment gets the class id and that window's bounds.
 */
package com.zalbevia.teacher.activity.aiexercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AIExerciseStatActivity extends BaseActivity {

    /**
     * Tab labels. Their count sets the page count in getItemCount, so timeList must have an entry
     * at every index of this list.
     */
    private List<String> timeStringList = new ArrayList<>(Arrays.asList(Utils.getApp().getString(R.string.te_seven_day), Utils.getApp().getString(R.string.te_fifteen_day), Utils.getApp().getString(R.string.te_thirty_day)));
    /**
     * Start and end epoch milliseconds for each window, indexed like timeStringList and read by
     * createFragment.
     */
    private List<Pair<Long, Long>> timeList;
    private LinearLayout tabContainerLl;
    private ViewPager2 studentStatsVp2;
    /**
     * Index of the highlighted tab. It starts at 0, matching the pager's first page, and only
     * onPageSelected updates it.
     */
    private int chooseIndex;
    private int classId;
    public static final String INTENT_CLASS_ID = "intent_class_id";

    public static void Start(Context context, int classId) {
        Intent intent = new Intent(context, AIExerciseStatActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_ai_exercise_stat);
        initData();
        initView();
    }

    private void initData() {
        // A missing extra yields -1, which is still passed on to every page's fragment.
        classId = getIntent().getIntExtra(INTENT_CLASS_ID, -1);
        timeList = new ArrayList<>();
        // All ranges end now and start 7, 15 and 30 days back
        Calendar cal = Calendar.getInstance();
        long toTime = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        long sevenDayTime = cal.getTimeInMillis();
        // The calendar shifts cumulatively, so -8 after -7 lands 15 days back and a further -15
        // lands 30 days back. For example, if now is day 100 of the year, the starts fall on days
        // 93, 85 and 70.
        cal.add(Calendar.DAY_OF_YEAR, -8);
        long fifteenDayTime = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, -15);
        long thirtyDayTime = cal.getTimeInMillis();
        timeList.add(new Pair<>(sevenDayTime, toTime));
        timeList.add(new Pair<>(fifteenDayTime, toTime));
        timeList.add(new Pair<>(thirtyDayTime, toTime));
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_ai_entrance));
        addBackBtn();
        tabContainerLl = findViewById(R.id.tab_container_ll);
        studentStatsVp2 = findViewById(R.id.student_stats_vp2);
        // Both swipes and tab clicks end up in this callback. It restyles the previous tab and the
        // new one, then records the new index, so both tab views must already exist in
        // tabContainerLl.
        studentStatsVp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                changeChooseStyle(chooseIndex, position);
                chooseIndex = position;
            }
        });
        PagerAdapter adapter = new PagerAdapter(mActivity);
        studentStatsVp2.setAdapter(adapter);
        initTab();
    }

    private void initTab() {
        for (int i = 0; i < timeStringList.size(); i++) {
            String timeString = timeStringList.get(i);
            View tabView = LayoutInflater.from(mActivity).inflate(R.layout.te_item_ai_exercise_tab, null);
            TextView itemTabTextTv = tabView.findViewById(R.id.item_tab_text_tv);
            itemTabTextTv.setText(timeString);
            // Zero width with weight 1 splits the container's width equally among the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            tabContainerLl.addView(tabView, params);
            // The tag carries the tab's position so the shared click lambda can tell which tab was
            // tapped.
            tabView.setTag(i);
            tabView.setOnClickListener(v -> {
                int index = (int) v.getTag();
                // Clicking the already selected tab does nothing. Otherwise the smooth scroll
                // fires onPageSelected, which does the restyling.
                if (index == chooseIndex) {
                    return;
                }
                studentStatsVp2.setCurrentItem(index, true);
            });
        }
        // Passing the same index twice first dims that tab and then re-highlights it, leaving only
        // the initial tab highlighted.
        changeChooseStyle(chooseIndex, chooseIndex);
    }

    /**
     * Resets the tab at oIndex to grey 14sp text with its indicator hidden, then gives the tab at
     * index te_black_h 16sp text with a visible indicator. Because the highlight is applied
     * second, equal indexes leave the tab highlighted. Both indexes must be valid child positions
     * of tabContainerLl.
     */
    private void changeChooseStyle(int oIndex, int index) {
        View oView = tabContainerLl.getChildAt(oIndex);
        TextView oText = oView.findViewById(R.id.item_tab_text_tv);
        RoundedImageView oIndicator = oView.findViewById(R.id.item_tab_indicator_riv);
        oText.setTextColor(Color.parseColor("#9D9D9D"));
        oText.setTextSize(14);
        oIndicator.setVisibility(View.GONE);
        View view = tabContainerLl.getChildAt(index);
        TextView text = view.findViewById(R.id.item_tab_text_tv);
        RoundedImageView indicator = view.findViewById(R.id.item_tab_indicator_riv);
        text.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_h));
        text.setTextSize(16);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Builds each page on demand from the window at the same position. FragmentStateAdapter may
     * destroy and recreate pages as the user swipes.
     */
    class PagerAdapter extends FragmentStateAdapter {
        public PagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Pair<Long, Long> time = timeList.get(position);
            return AIStudentStatsFragment.newInstance(classId, time.first, time.second);
        }

        @Override
        public int getItemCount() {
            return timeStringList.size();
        }
    }
}
