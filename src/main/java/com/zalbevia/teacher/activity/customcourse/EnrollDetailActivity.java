/*
 * Shows which students of one class have and have not enrolled in a scheduled course plan, as two
 * swipeable pages with tab headers. The class and scheduled plan come from JSON intent extras;
 * refresh fetches both student lists, stores them in studentList in a fixed order and only then
 * attaches the pager adapter. The page-change callback and the tab click handlers keep the header
 * styling in step with whichever page is showing.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.GlobalClassStudentsResponse;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.courseplan.GlobalCourseplanClass;
import com.zalbevia.teacher.response.vo.courseplan.ScheduledCourseplan;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class EnrollDetailActivity extends BaseActivity {

    private GlobalCourseplanClass clazz;
    private ScheduledCourseplan scheduledCourseplan;

    private TextView signUpStudentTv;
    private RoundedImageView signUpStudentIndicatorRiv;
    private TextView noSignUpStudentTv;
    private RoundedImageView noSignUpStudentIndicatorRiv;
    private ViewPager2 studentListVp2;

    /**
     * Holds the two lists from the response: index 0 is the enrolled students, index 1 the
     * not-enrolled ones; the adapter's page count is its size.
     */
    private List<List<Student>> studentList;

    private StudentListAdapter studentListAdapter;

    public static final String INTENT_CLASS = "INTENT_CLASS";
    public static final String INTENT_SCHEDULECOURSEPLAN = "INTENT_SCHEDULECOURSEPLAN";

    /**
     * Serializes the class and scheduled plan to JSON extras that initData parses back under the
     * same keys.
     */
    public static void start(Context context, GlobalCourseplanClass clazz, ScheduledCourseplan scheduledCourseplan) {
        Intent intent = new Intent(context, EnrollDetailActivity.class);
        intent.putExtra(INTENT_CLASS, DataUtils.Obj2JsonStr(clazz));
        intent.putExtra(INTENT_SCHEDULECOURSEPLAN, DataUtils.Obj2JsonStr(scheduledCourseplan));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_enroll_detail);

        initData();
        initView();
    }

    private void initData() {
        this.studentList = new ArrayList<>();

        Intent intent = getIntent();
        this.scheduledCourseplan = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_SCHEDULECOURSEPLAN),
                ScheduledCourseplan.class);
        this.clazz = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_CLASS), GlobalCourseplanClass.class);
    }

    private void initView() {
        // The title comes from the parsed class, so initData must have run before this.
        setTitle(this.clazz.info);
        addBackBtn();

        signUpStudentTv = findViewById(R.id.sign_up_student_tv);
        signUpStudentIndicatorRiv = findViewById(R.id.sign_up_student_indicator_riv);
        noSignUpStudentTv = findViewById(R.id.no_sign_up_student_tv);
        noSignUpStudentIndicatorRiv = findViewById(R.id.no_sign_up_student_indicator_riv);

        studentListVp2 = findViewById(R.id.student_list_vp2);

        // Fires for swipes as well as tab taps; page 0 highlights the enrolled tab and shows its
        // indicator, any other page highlights the not-enrolled tab.
        ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    signUpStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
                    signUpStudentIndicatorRiv.setVisibility(View.VISIBLE);
                    noSignUpStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
                    noSignUpStudentIndicatorRiv.setVisibility(View.GONE);
                } else {
                    noSignUpStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
                    noSignUpStudentIndicatorRiv.setVisibility(View.VISIBLE);
                    signUpStudentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
                    signUpStudentIndicatorRiv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        };
        studentListVp2.registerOnPageChangeCallback(pageChangeCallback);

        // Each tab jumps to its page with a smooth scroll; styling is then updated by the callback
        // above.
        signUpStudentTv.setOnClickListener(v -> {
            studentListVp2.setCurrentItem(0, true);
        });

        noSignUpStudentTv.setOnClickListener(v -> {
            studentListVp2.setCurrentItem(1, true);
        });

        // Requests data only after the views exist, because the callbacks write to the tab texts
        // and pager.
        refresh();
    }

    /**
     * Fetches the enrollment info for this class and scheduled plan; on failure it shows a network
     * hint whose tap runs the request again.
     */
    private void refresh() {
        showLoading("");
        hideHintView();
        networkManager.getGlobalCourseplanClassEnrollmentInfo(this.clazz.id, this.scheduledCourseplan.id,
                new RequestListener<GlobalClassStudentsResponse>() {
                    @Override
                    public void onSuccess(GlobalClassStudentsResponse response) {
                        hideLoading();
                        // Order matters here: the enrolled list goes in first so it becomes page
                        // 0, and the not-enrolled list becomes page 1.
                        studentList.add(response.enrolledStudentList);
                        studentList.add(response.unEnrolledStudentList);
                        // A null or empty list counts as 0 for the tab labels, e.g. 12 enrolled
                        // and no not-enrolled list gives counts 12 and 0.
                        int signUpCount = DataUtils.isListEmpty(response.enrolledStudentList) ? 0 :
                                response.enrolledStudentList.size();
                        int noSignUpCount = DataUtils.isListEmpty(response.unEnrolledStudentList) ? 0 :
                                response.unEnrolledStudentList.size();
                        signUpStudentTv.setText(String.format(Utils.getApp().getString(R.string.te_sign_up_count), signUpCount));
                        noSignUpStudentTv.setText(String.format(Utils.getApp().getString(R.string.te_not_sign_up_count), noSignUpCount));
                        // The adapter is created and attached only after both lists are stored, so
                        // the pager shows no pages until the request succeeds.
                        studentListAdapter = new StudentListAdapter(mActivity);
                        studentListVp2.setAdapter(studentListAdapter);
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        hideLoading();
                        networkManager.handleNetworkFailure(exception, t);
                        showHintView(R.drawable.bg_nonenet, v->{refresh();});
                    }
                });
    }

    /**
     * Builds one fragment per stored list, passing 1 for the enrolled page and 2 for the other,
     * the same values ClazzSelectActivity sends for its enrolled and not-enrolled filters.
     */
    class StudentListAdapter extends FragmentStateAdapter {

        public StudentListAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return StudentListFragment.newInstance(studentList.get(position), (byte) 1);
            } else {
                return StudentListFragment.newInstance(studentList.get(position), (byte) 2);
            }
        }

        @Override
        public int getItemCount() {
            return studentList.size();
        }
    }


}
