/*
 * Shows a teacher's student homework on two pager pages, waiting and judged, with header tabs kept
 * in step with the page. On create it loads the teacher homework config, whose flag controls the
 * fast-judge button; on failure it shows a retry hint that calls the same load again. The judge
 * button fetches one page of up to MAX_JUDGE_COUNT homework and groups it by student id into
 * StudentHwJudgeVO rows, each holding slimmed homework copies. It then opens
 * StudentHwJudgeActivity with the raw homework count and the groups. fastJudgeEnabled is shared
 * state, written by the config callback and read whenever the waiting page is selected again.
 */
package com.zalbevia.teacher.activity.hw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.StudentExHwStatActivity;
import com.zalbevia.teacher.adapter.studenthw.StudentHwPagerAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.HwConfigResponse;
import com.zalbevia.teacher.response.StudentExerciseListResponse;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.StudentHwJudgeVO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * @description: 学生作业列表Activity
 * @package: com.zalbevia.teacher.activity.hw
 */
public class StudentHwListActivity extends BaseActivity {

    private static final String TAG = "StudentHwListActivity";

    /**
     * Page indices used both by the tab click handlers and by onPageSelected to decide which tab
     * is selected.
     */
    public static final int PAGE_WAIT_JUDGE = 0;
    public static final int PAGE_JUDGED = 1;

    /**
     * Page size for the single fetch, so one fast-judge pass covers at most 30 homework.
     */
    private static final int MAX_JUDGE_COUNT = 30; //批改学生作业的最大数量

    TextView waitJudgeStatus;
    TextView judgedStatus;
    ViewPager viewPager;
    TextView judgeBtn;

    /**
     * Starts as true and is overwritten by the config response. Until that response arrives,
     * returning to the waiting page shows the judge button.
     */
    private boolean fastJudgeEnabled = true;

    StudentHwPagerAdapter pagerAdapter;

    public static void Start(Activity activity) {
        Intent intent = new Intent(activity, StudentHwListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_studenthwlist);
        initView();
        getHwConfig();
    }

    private void initView() {

        View indicator = findViewById(R.id.header_indicator_container);
        waitJudgeStatus = (TextView) findViewById(R.id.header_indicator_left);
        judgedStatus = (TextView) findViewById(R.id.header_indicator_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        judgeBtn = (TextView) findViewById(R.id.judge_btn);

        addBackBtn();

        indicator.setVisibility(View.VISIBLE);

        waitJudgeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(PAGE_WAIT_JUDGE);
            }
        });

        judgedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(PAGE_JUDGED);
            }
        });

        // Set by hand because onPageSelected does not run for the initial page 0, so the tabs
        // would otherwise start unselected.
        waitJudgeStatus.setSelected(true);
        judgedStatus.setSelected(false);

        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id2529));
        getRightTextView().setTextSize(14);

        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentExHwStatActivity.Start(StudentHwListActivity.this);
            }
        });

        pagerAdapter = new StudentHwPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The judge button is only shown on the waiting page, and only while the last
                // config result allows fast judge.
                if(i == PAGE_WAIT_JUDGE) {
                    waitJudgeStatus.setSelected(true);
                    judgedStatus.setSelected(false);
                    judgeBtn.setVisibility(fastJudgeEnabled ? View.VISIBLE : View.GONE);
                } else {
                    waitJudgeStatus.setSelected(false);
                    judgedStatus.setSelected(true);
                    judgeBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        judgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(null, STYLE_TRANSPARENT);

                // Fetches page 1 with MAX_JUDGE_COUNT as the size. The byte 2 and true arguments
                // are passed through unchanged to the network manager.
                networkManager.getStudentExerciseList(1, MAX_JUDGE_COUNT, (byte) 2, true, new RequestListener<StudentExerciseListResponse>() {
                    @Override
                    public void onSuccess(StudentExerciseListResponse response) {
                        hideLoading();
                        // An empty result shows a text message and opens nothing.
                        if(!response.studentHwList.isEmpty()) {  //分类重组学生作业数据
                            List<StudentHwJudgeVO> studentHwJudgeVOs = getJudgeVOList(response.studentHwList);
                            Log.i(TAG, "onSuccess -> response: " + response);
                            // The count passed is the number of homework, not the number of
                            // students. For example, 5 homework from 3 students gives a header of
                            // 5 over 3 rows.
                            StudentHwJudgeActivity.Start(StudentHwListActivity.this, response.studentHwList.size(), studentHwJudgeVOs);
                        } else {
                            showText(Utils.getApp().getString(R.string.te_string_id196));
                        }

                    }
                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, throwable);
                    }
                });
            }
        });
    }

    /**
     * 获取作业过渡页配置
     */
    private void getHwConfig() {
        // The loading view covers the screen until either callback hides it.
        showLoading("", STYLE_NORMAL);
        networkManager.getTeacherHwConfig(null, null, null, new RequestListener<HwConfigResponse>() {
            @Override
            public void onSuccess(HwConfigResponse response) {
                hideLoading();
                // Stored so that onPageSelected uses the latest flag. The visibility set here does
                // not check which page is current.
                fastJudgeEnabled = response.isFastJudgeEnabled;
                if(response.isFastJudgeEnabled) {
                    judgeBtn.setVisibility(View.VISIBLE);
                } else {
                    judgeBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
                // Retry hides the hint and reruns this method, so each failure shows the hint
                // again and the retry can repeat any number of times.
                showHintView(R.drawable.bg_nonenet, view -> {
                    hideHintView();
                    getHwConfig();
                });
            }
        });
    }

    /**
     * 将学生作业列表重组
     */
    private List<StudentHwJudgeVO> getJudgeVOList(List<StudentHomework> studentHomeworkList) {
        // Groups homework by student in order of first appearance. For example, A(s1), B(s2),
        // C(s1) becomes [s1: A, C] and [s2: B]. New groups are added only after the inner loop
        // ends, never while iterating.
        List<StudentHwJudgeVO> studentHwJudgeVOList = new CopyOnWriteArrayList<StudentHwJudgeVO>();

        for(StudentHomework studentHomework: studentHomeworkList) {
            if(studentHwJudgeVOList.isEmpty()) {
                addNewStudentHwJudgeVO(studentHwJudgeVOList, studentHomework);
            } else {
                boolean isStudentHwNew = true;
                for(StudentHwJudgeVO vo: studentHwJudgeVOList) {
                    // The inner loop does not break, so a homework is added to every group whose
                    // studentId matches.
                    if(vo.studentId == studentHomework.student.id) {
                        vo.studentHomeworkList.add(getSimpleStudentHw(studentHomework));
                        isStudentHwNew = false;
                    }
                }
                if(isStudentHwNew) {
                    addNewStudentHwJudgeVO(studentHwJudgeVOList, studentHomework);
                }
            }
        }

        return studentHwJudgeVOList;
    }

    /**
     * Copies the student's display fields and id into a new group, then seeds its homework list
     * with a slim copy of this homework.
     */
    private void addNewStudentHwJudgeVO(List<StudentHwJudgeVO> studentHwJudgeVOList, StudentHomework studentHomework) {
        StudentHwJudgeVO studentHwJudgeVO = new StudentHwJudgeVO();
        studentHwJudgeVO.name = studentHomework.student.name;
        studentHwJudgeVO.portraitUrl = studentHomework.student.portraitUrl;
        studentHwJudgeVO.studentId = studentHomework.student.id;
        studentHwJudgeVO.sex = studentHomework.student.sex;
        studentHwJudgeVO.studentHomeworkList = new ArrayList<StudentHomework>();
        studentHwJudgeVO.studentHomeworkList.add(getSimpleStudentHw(studentHomework));
        studentHwJudgeVOList.add(studentHwJudgeVO);
    }

    /**
     * The returned copy has only these seven fields set, and every other StudentHomework field
     * keeps its default. So the JSON handed to the judge screen carries only these values.
     */
    private StudentHomework getSimpleStudentHw(StudentHomework studentHomework) {
        StudentHomework sh = new StudentHomework();
        sh.id = studentHomework.id;
        sh.type = studentHomework.type;
        sh.title = studentHomework.title;
        sh.suggestScore = studentHomework.suggestScore;
        sh.iflyExcellentThreshold = studentHomework.iflyExcellentThreshold;
        sh.iflyGoodThreshold = studentHomework.iflyGoodThreshold;
        sh.student = studentHomework.student;
        return sh;
    }

    @Subscribe
    public void onEventMainThread(EventConsts.HwUpdateEvent hwUpdateEvent) {
    }

}
