/*
 * Course data screen for one class and one course plan. It holds two pages in a ViewPager2: lesson
 * statistics and student statistics. The class and the course plan come in as JSON extras, are
 * parsed in initData, and are passed on to each page fragment's newInstance. Tapping a tab header
 * moves the pager to that page. The page-change callback recolours the headers and toggles the
 * indicators, so taps and swipes both update the tabs through one path.
 */
package com.zalbevia.teacher.activity.coursestats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.student.utils.DataUtils;

/**
 * 课程数据
 */
public class CourseStatsActivity extends BaseActivity {

    /**
     * Extra keys written by start and read by initData.
     */
    public static final String INTENT_CLAZZ = "INTENT_CLAZZ";
    public static final String INTENT_COURSE = "INTENT_COURSE";
    private Clazz clazz;
    private CourseplanBrief courseplanBrief;
    private RelativeLayout courseRecordRl;
    private TextView courseRecordTv;
    private RoundedImageView courseRecordIndicatorRiv;
    private RelativeLayout studentDataRl;
    private TextView studentDataTv;
    private RoundedImageView studentDataIndicatorRiv;
    private ViewPager2 courseDataVp2;

    public static void start(Context context, Clazz clazz, CourseplanBrief courseplanBrief) {
        Intent starter = new Intent(context, CourseStatsActivity.class);
        starter.putExtra(INTENT_CLAZZ, DataUtils.Obj2JsonStr(clazz));
        starter.putExtra(INTENT_COURSE, DataUtils.Obj2JsonStr(courseplanBrief));
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_course_stats);

        // initData must come first, since initView uses courseplanBrief for the title and the page
        // adapter builds its fragments from both parsed objects.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        clazz = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_CLAZZ), Clazz.class);
        courseplanBrief = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_COURSE), CourseplanBrief.class);
    }

    private void initView() {
        setTitle(courseplanBrief.title);
        addBackBtn();
        courseRecordTv = findViewById(R.id.course_record_tv);
        courseRecordIndicatorRiv = findViewById(R.id.course_record_indicator_riv);
        studentDataTv = findViewById(R.id.student_data_tv);
        studentDataIndicatorRiv = findViewById(R.id.student_data_indicator_riv);
        courseDataVp2 = findViewById(R.id.course_data_vp2);
        studentDataRl = findViewById(R.id.student_data_rl);
        courseRecordRl = findViewById(R.id.course_record_rl);

        // The two tab headers map to items 0 and 1, which matches the two pages from getItemCount.
        courseRecordRl.setOnClickListener((v) -> courseDataVp2.setCurrentItem(0, true));
        studentDataRl.setOnClickListener((v) -> courseDataVp2.setCurrentItem(1, true));
        // Tab highlighting is driven only from this callback. Tap handlers just change the page
        // and leave the recolouring to it.
        courseDataVp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateIndicatorView(position);
            }
        });
        courseDataVp2.setAdapter(new PageAdapter(mActivity));
    }

    /**
     * 切换指示条
     */
    private void updateIndicatorView(int position) {
        // Position 0 highlights the course-record tab, and any other position highlights the
        // student-data tab. Each branch sets both tabs, so no earlier state lingers.
        if (position == 0) {
            courseRecordTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            courseRecordIndicatorRiv.setVisibility(View.VISIBLE);
            studentDataTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_a));
            studentDataIndicatorRiv.setVisibility(View.GONE);
        } else {
            studentDataTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            studentDataIndicatorRiv.setVisibility(View.VISIBLE);
            courseRecordTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_a));
            courseRecordIndicatorRiv.setVisibility(View.GONE);
        }
    }

    class PageAdapter extends FragmentStateAdapter {
        public PageAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 builds the lesson statistics page, and every other position builds the
            // student statistics page. Both receive the same class and course plan.
            if (position == 0) {
                return CourseLessonStatsFragment.newInstance(clazz, courseplanBrief);
            } else {
                return StudentStatsFragment.newInstance(clazz, courseplanBrief);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages, matching the two tab headers.
            return 2;
        }
    }
}
