/*
 * Shows per-student statistics for one finished or running live class: a time scale across the
 * top, markers for the planned and real end times, and a list of students with quiz and battle
 * correct rates, raise-hand and flower counts, and active-time bars. onCreate reads the classroom
 * id, builds the views, then requests the classroom detail; on success updateView fills the scale,
 * the end markers, the summary texts and the shared student list that the adapter renders. Tapping
 * one of four column headers makes that column the sort key, and the list is re-sorted in place
 * through reflection on IMUser's public fields. The scale bounds computed in updateView are stored
 * in fields that each list row reads, so rows and header share one time axis.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ClassroomDetailResponse;
import com.zalbevia.student.response.vo.ActiveTime;
import com.zalbevia.student.response.vo.Classroom;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.response.vo.Period;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.DashView;
import com.zalbevia.student.view.IconFontTextView;
import com.zalbevia.student.view.LiveStatisticsView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassStatisticsActivity extends BaseActivity {

    /**
     * Intent extra key for the classroom id; Start writes it as a long and initData reads it back
     * with 0 as the default.
     */
    public static final String PARAMS_CLASSROOM_ID = "PARAMS_CLASSROOM_ID";

    /**
     * Per-column sort states kept in sortPropMap; a column that is not the current sort key is
     * always reset to SORT_NONE.
     */
    private static final byte SORT_NONE = 1;
    private static final byte SORT_ASC = 2;
    private static final byte SORT_DESC = 3;
    protected View loadingView;
    private LinearLayout planEndTimeLl;
    private IconFontTextView closeIftv;
    private DashView planEndIndicatorDv;
    private DashView realEndIndicatorDv;
    private LinearLayout titleLl;
    private RecyclerView classStatisticsListRv;
    private PercentRelativeLayout time_graduation_text_prl, time_graduation_prl;
    private TextView planEndTv;
    private DashView planEndDv;
    private LinearLayout planEndLl;
    private TextView realEndTv;
    private LinearLayout realEndTimeLl;
    private DashView realEndDv;
    private LinearLayout realEndLl;
    private TextView studentCountTv;
    private TextView liveDurationTv;

    private LinearLayout answerCorrectRateContainerLl;
    private LinearLayout pkCorrectRateContainerLl;
    private LinearLayout raisehandCountContainerLl;
    private LinearLayout flowerCountContainerLl;

    private ImageView answerCorrectRateSortIv;
    private ImageView pkCorrectRateSortIv;
    private ImageView raisehandCountSortIv;
    private ImageView flowerCountSortIv;

    private long graduationStartTime;
    private long graduationEndTime;

    private long classroomId;
    /**
     * The one list instance the adapter holds; sorting and loading change it in place and then
     * notify the adapter, so it must never be replaced by a new list.
     */
    private List<IMUser> imUserList;
    private ClassStatisticsAdapter classStatisticsAdapter;
    /**
     * Keys must equal names of public numeric fields on IMUser, because the comparator looks the
     * sort key up with getField; a key with no such field makes every comparison fall into the
     * catch and return 0, leaving the order unchanged.
     */
    private HashMap<String, Byte> sortPropMap;
    /**
     * Null until a header is tapped; each header's click handler sets it before calling
     * updateSortMap, so the comparator never sees it null.
     */
    private String currentSortProp;
    /**
     * Same four keys as sortPropMap, mapping each to its header arrow icon; updateSortMap uses it
     * to redraw every arrow on each tap.
     */
    private HashMap<String, ImageView> propImageViewMap;

    public static void Start(BaseActivity activity, long classroomId) {
        Intent intent = new Intent(activity, ClassStatisticsActivity.class);
        intent.putExtra(PARAMS_CLASSROOM_ID, classroomId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which Android requires, so the
        // no-title and fullscreen setup sits between super.onCreate and the layout inflation.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_class_statistics);

        // initData must come first: initView hands imUserList to the adapter and fills
        // propImageViewMap, and getClassroomDetail later calls updateView, which needs the views
        // found in initView.
        initData();
        initView();
        getClassroomDetail();
    }

    private void initData() {
        imUserList = new ArrayList<>();
        // The id stays a long here but getClassroomDetail narrows it to int for the request.
        classroomId = getIntent().getLongExtra(PARAMS_CLASSROOM_ID, 0L);

        sortPropMap = new HashMap<>();
        sortPropMap.put("quizCorrectRate", SORT_NONE);
        sortPropMap.put("battleCorrectRate", SORT_NONE);
        sortPropMap.put("flowerCount", SORT_NONE);
        sortPropMap.put("respondQuestionCount", SORT_NONE);

        propImageViewMap = new HashMap<>();
    }

    private void initView() {
        closeIftv = (IconFontTextView) findViewById(R.id.close_iftv);
        planEndIndicatorDv = (DashView) findViewById(R.id.plan_end_indicator_dv);
        realEndIndicatorDv = (DashView) findViewById(R.id.real_end_indicator_dv);
        titleLl = (LinearLayout) findViewById(R.id.title_ll);
        classStatisticsListRv = (RecyclerView) findViewById(R.id.class_statistics_list_rv);
        time_graduation_text_prl = (PercentRelativeLayout) findViewById(R.id.time_graduation_text_prl);
        time_graduation_prl = (PercentRelativeLayout) findViewById(R.id.time_graduation_prl);
        planEndTv = (TextView) findViewById(R.id.plan_end_tv);
        planEndTimeLl = (LinearLayout) findViewById(R.id.plan_end_time_ll);
        planEndDv = (DashView) findViewById(R.id.plan_end_dv);
        planEndLl = (LinearLayout) findViewById(R.id.plan_end_ll);
        realEndTv = (TextView) findViewById(R.id.real_end_tv);
        realEndTimeLl = (LinearLayout) findViewById(R.id.real_end_time_ll);
        realEndDv = (DashView) findViewById(R.id.real_end_dv);
        realEndLl = (LinearLayout) findViewById(R.id.real_end_ll);
        studentCountTv = (TextView) findViewById(R.id.student_count_tv);
        liveDurationTv = (TextView) findViewById(R.id.live_duration_tv);

        // The adapter is bound to imUserList while that list is still empty; rows appear once
        // updateView adds the students and notifies.
        classStatisticsListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        classStatisticsAdapter = new ClassStatisticsAdapter(R.layout.item_class_statistics, imUserList);
        classStatisticsListRv.setAdapter(classStatisticsAdapter);

        closeIftv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        planEndIndicatorDv.setDashColor(ContextCompat.getColor(mActivity, R.color.blue_c));
        planEndDv.setDashColor(ContextCompat.getColor(mActivity, R.color.blue_c));
        // Orientation 0 is passed to the two long dashed end lines but not to the indicator
        // dashes, which keep their default.
        planEndDv.setOrientation((byte) 0);
        realEndIndicatorDv.setDashColor(ContextCompat.getColor(mActivity, R.color.red_e));
        realEndDv.setDashColor(ContextCompat.getColor(mActivity, R.color.red_e));
        realEndDv.setOrientation((byte) 0);
        TextView realEndIndicatorTv = (TextView) findViewById(R.id.real_end_indicator_tv);
        realEndIndicatorTv.setText(Utils.getApp().getString(R.string.st_string_id1006));

        answerCorrectRateSortIv = (ImageView) findViewById(R.id.answer_correct_rate_sort_iv);
        answerCorrectRateContainerLl = (LinearLayout) findViewById(R.id.answer_correct_rate_container_ll);
        pkCorrectRateSortIv = (ImageView) findViewById(R.id.pk_correct_rate_sort_iv);
        pkCorrectRateContainerLl = (LinearLayout) findViewById(R.id.pk_correct_rate_container_ll);
        raisehandCountSortIv = (ImageView) findViewById(R.id.raisehand_count_sort_iv);
        raisehandCountContainerLl = (LinearLayout) findViewById(R.id.raisehand_count_container_ll);
        flowerCountSortIv = (ImageView) findViewById(R.id.flower_count_sort_iv);
        flowerCountContainerLl = (LinearLayout) findViewById(R.id.flower_count_container_ll);

        // All four header listeners follow the same pattern: record the column key, then
        // updateSortMap flips arrows and re-sorts.
        answerCorrectRateContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "quizCorrectRate";
                updateSortMap();
            }
        });
        pkCorrectRateContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "battleCorrectRate";
                updateSortMap();
            }
        });
        raisehandCountContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "respondQuestionCount";
                updateSortMap();
            }
        });
        flowerCountContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "flowerCount";
                updateSortMap();
            }
        });

        propImageViewMap.put("quizCorrectRate", answerCorrectRateSortIv);
        propImageViewMap.put("battleCorrectRate", pkCorrectRateSortIv);
        propImageViewMap.put("respondQuestionCount", raisehandCountSortIv);
        propImageViewMap.put("flowerCount", flowerCountSortIv);
    }

    /**
     * Cycles the tapped column NONE to ASC, ASC to DESC, DESC to ASC, and resets every other
     * column to NONE with the default arrow, so only one column is ever sorted. For example,
     * tapping flowers twice gives ascending then descending, and then tapping quiz rate sets quiz
     * to ascending and flowers back to NONE.
     */
    private void updateSortMap() {
        for (Map.Entry<String, Byte> entry : sortPropMap.entrySet()) {
            ImageView imageView = propImageViewMap.get(entry.getKey());
            if (entry.getKey().equals(currentSortProp)) {
                Byte sort = entry.getValue();
                if (sort == SORT_NONE || sort == SORT_DESC) {
                    entry.setValue(SORT_ASC);
                    imageView.setImageResource(R.drawable.icon_sort_asc);
                } else {
                    entry.setValue(SORT_DESC);
                    imageView.setImageResource(R.drawable.icon_sort_desc);
                }
            } else {
                entry.setValue(SORT_NONE);
                imageView.setImageResource(R.drawable.icon_sort_default);
            }
        }

        // The list is sorted only after the maps are updated, since the comparator reads the new
        // direction from sortPropMap.
        sortIMUserList();
    }

    /**
     * Sorts the shared list in place by the current column and direction, then refreshes the
     * adapter.
     */
    private void sortIMUserList() {
        Collections.sort(imUserList, new Comparator<IMUser>() {
            @Override
            public int compare(IMUser o1, IMUser o2) {
                try {
                    // For the two rate columns, a student with no quizzes or battles (count null
                    // or 0) is placed after every student who has one, in both directions, because
                    // these early returns come before the direction is applied; two such students
                    // compare equal.
                    if (currentSortProp.equals("quizCorrectRate")) {
                        if (isIntegerEmpty(o1.quizCount) && isIntegerEmpty(o2.quizCount)) {
                            return 0;
                        }
                        if (o1.quizCount == null || o1.quizCount == 0) {
                            return 1;
                        }
                        if (o2.quizCount == null || o2.quizCount == 0) {
                            return -1;
                        }
                    }
                    if (currentSortProp.equals("battleCorrectRate")) {
                        if (isIntegerEmpty(o1.battleCount) && isIntegerEmpty(o2.battleCount)) {
                            return 0;
                        }
                        if (o1.battleCount == null || o1.battleCount == 0) {
                            return 1;
                        }
                        if (o2.battleCount == null || o2.battleCount == 0) {
                            return -1;
                        }
                    }

                    // The sort key is the name of a public field of IMUser
                    Field field = IMUser.class.getField(currentSortProp);
                    double p1 = Double.valueOf(String.valueOf(field.get(o1)));
                    double p2 = Double.valueOf(String.valueOf(field.get(o2)));

                    // Direction is applied by swapping the operands: with p1 = 3 and p2 = 5
                    // flowers, ascending gives -2 so o1 goes first, descending gives 2 so o1 goes
                    // after.
                    double tmp = sortPropMap.get(currentSortProp) == SORT_ASC ? p1 - p2 : p2 - p1;
                    if (tmp > 0.0) {
                        return 1;
                    } else if (tmp < 0.0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            private boolean isIntegerEmpty(Integer integer) {
                if (integer == null || integer == 0) {
                    return true;
                }
                return false;
            }
        });
        classStatisticsAdapter.notifyDataSetChanged();
    }

    /**
     * Builds everything that depends on the loaded classroom: the time scale, the end-time
     * markers, the student list, the active-student count and the live duration text.
     */
    private void updateView(Classroom classroom) {
        // A stop time of 0 is replaced with now, so a class still running is shown as ending at
        // the current moment; the same is done below for each open active period of a student.
        if (classroom.stopTime == 0L) {
            classroom.stopTime = System.currentTimeMillis();
        }
        for (int i = 0; i < classroom.students.size(); i++) {
            IMUser student = classroom.students.get(i);
            ActiveTime activeTime = student.activeTime;
            if (activeTime == null || DataUtils.isListEmpty(activeTime.periods)) {
                continue;
            }
            for (int j = 0; j < activeTime.periods.size(); j++) {
                Period period = activeTime.periods.get(j);
                if (period.endTime == 0L) {
                    period.endTime = System.currentTimeMillis();
                }
            }
        }

        // Round the start down and the end up to a five-minute mark
        long startTime = classroom.startTime;
        long endTime = classroom.stopTime > classroom.estimateStopTime ? classroom.stopTime : classroom.estimateStopTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        calendar.add(Calendar.MILLISECOND, (((min % 5) * 60 * 1000) + (second * 1000) + millis) * -1);
        graduationStartTime = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        min = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millis = calendar.get(Calendar.MILLISECOND);
        // The end is rounded up only when it is not already on a five-minute mark. Example:
        // 10:52:10 has 52 % 5 = 2, so 300000 - (120000 + 10000) = 170000 ms is added, giving
        // 10:55:00.
        if (second != 0
                || millis != 0
                || min % 5 != 0) {
            calendar.add(Calendar.MILLISECOND, (5 * 60 * 1000) - (((min % 5) * 60 * 1000) + (second * 1000) + millis));
        }
        endTime = calendar.getTimeInMillis();

        // The rounded span picks a tick step so that six steps cover it: up to 60 min gives 10, up
        // to 90 gives 15, up to 120 gives 20, up to 180 gives 30, up to 270 gives 45, and anything
        // longer gives 60 minutes. For spans over 360 minutes, six 60-minute steps are shorter
        // than the span, so later times lie past the end of the scale.
        long timeGap = endTime - graduationStartTime;
        long interval;
        if (timeGap <= 60 * 60 * 1000) {
            interval = 10 * 60 * 1000;
        } else if (timeGap > 60 * 60 * 1000
                && timeGap <= 90 * 60 * 1000) {
            interval = 15 * 60 * 1000;
        } else if (timeGap > 90 * 60 * 1000
                && timeGap <= 120 * 60 * 1000) {
            interval = 20 * 60 * 1000;
        } else if (timeGap > 120 * 60 * 1000
                && timeGap <= 180 * 60 * 1000) {
            interval = 30 * 60 * 1000;
        } else if (timeGap > 180 * 60 * 1000
                && timeGap <= 270 * 60 * 1000) {
            interval = 45 * 60 * 1000;
        } else {
            interval = 60 * 60 * 1000;
        }
        // The scale is always six steps long from the rounded start. Example: 10:05 to 10:55 is 50
        // min, step 10 min, so the scale runs from 10:05 to 11:05 even though the class data ends
        // at 10:55.
        long totalDuration = interval * 6;
        graduationEndTime = graduationStartTime + totalDuration;
        // Seven ticks at 0, 1/6 ... 6/6 of the width. Each label sits in a 1 dp wide holder that
        // does not clip, with a 200 dp centered text inside, so the time text is centered on its
        // tick position.
        for (int i = 0; i < 7; i++) {
            LinearLayout linearLayout = new LinearLayout(mActivity);
            linearLayout.setClipChildren(false);
            linearLayout.setClipToPadding(false);
            linearLayout.setGravity(Gravity.CENTER);
            PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(ViewUtils.dp2px(mActivity, 1), ViewGroup.LayoutParams.WRAP_CONTENT);
            float leftMarginPercent = i * (1.0f / 6.0f);
            lp.getPercentLayoutInfo().leftMarginPercent = leftMarginPercent;
            linearLayout.setLayoutParams(lp);
            time_graduation_text_prl.addView(linearLayout);

            TextView timeTv = new TextView(mActivity);
            timeTv.setText(CommonUtils.GetCommonDateAndTimeString(graduationStartTime + interval * i, "HH:mm"));
            timeTv.setTextSize(12.0f);
            timeTv.setSingleLine(true);
            timeTv.setGravity(Gravity.CENTER);
            timeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_q));
            LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(ViewUtils.dp2px(mActivity, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
            timeTv.setLayoutParams(tllp);
            linearLayout.addView(timeTv);

            View view = new View(mActivity);
            view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.blue_q));
            // The tick mark itself is 1 dp wide and 2 dp tall, placed at the same percent offset
            // as its label.
            lp = new PercentRelativeLayout.LayoutParams(ViewUtils.dp2px(mActivity, 1), ViewUtils.dp2px(mActivity, 2));
            lp.topMargin = ViewUtils.dp2px(mActivity, 1);
            lp.getPercentLayoutInfo().leftMarginPercent = leftMarginPercent;
            view.setLayoutParams(lp);
            time_graduation_prl.addView(view);
        }

        // The students are appended to the adapter's list and the adapter is refreshed; no sort is
        // applied until a header is tapped.
        imUserList.addAll(classroom.students);
        classStatisticsAdapter.notifyDataSetChanged();

        planEndTv.setText(CommonUtils.GetCommonDateAndTimeString(classroom.estimateStopTime, "HH:mm"));
        realEndTv.setText(CommonUtils.GetCommonDateAndTimeString(classroom.stopTime, "HH:mm"));

        PercentRelativeLayout.LayoutParams planEndLlLp = (PercentRelativeLayout.LayoutParams) planEndLl.getLayoutParams();
        // Marker offsets are fractions of the six-step scale. Example: planned stop 10:50 on a
        // 10:05 scale of 60 min gives 45/60 = 0.75 of the width.
        planEndLlLp.getPercentLayoutInfo().leftMarginPercent = (classroom.estimateStopTime - graduationStartTime) * 1.0f / totalDuration;
        planEndLl.setLayoutParams(planEndLlLp);

        PercentRelativeLayout.LayoutParams realEndLlLp = (PercentRelativeLayout.LayoutParams) realEndLl.getLayoutParams();
        realEndLlLp.getPercentLayoutInfo().leftMarginPercent = (classroom.stopTime - graduationStartTime) * 1.0f / totalDuration;
        realEndLl.setLayoutParams(realEndLlLp);

        // widthPercent is the planned-end label width plus a 5 dp gap, expressed as a fraction of
        // the width left after subtracting 387 dp from the screen width, which this code treats as
        // the width of the scale row.
        float planEndTvWidth = planEndTv.getPaint().measureText(CommonUtils.GetCommonDateAndTimeString(classroom.estimateStopTime, "HH:mm"));
        float planRealTimeGap = ViewUtils.dp2px(mActivity, 5);
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float unavailableWidth = ViewUtils.dp2px(mActivity, 387);
        float widthPercent = (int) (planEndTvWidth + planRealTimeGap) * 1.0f / (screenWidth - unavailableWidth);

        // Move the earlier time label aside when the two end labels would overlap
        if (Math.abs(
                realEndLlLp.getPercentLayoutInfo().leftMarginPercent -
                        planEndLlLp.getPercentLayoutInfo().leftMarginPercent) < widthPercent) {
            // The label of the earlier end time is moved so that its left edge sits one label
            // width plus gap to the left of the later marker; its ALIGN_LEFT rule is removed first
            // so the percent margin takes effect. When both times are equal the real-end label is
            // the one moved.
            if (classroom.stopTime > classroom.estimateStopTime) {
                PercentRelativeLayout.LayoutParams tpTimeLlLp = (PercentRelativeLayout.LayoutParams) planEndTimeLl.getLayoutParams();
                tpTimeLlLp.removeRule(RelativeLayout.ALIGN_LEFT);
                tpTimeLlLp.getPercentLayoutInfo().leftMarginPercent =
                        realEndLlLp.getPercentLayoutInfo().leftMarginPercent - widthPercent;
                planEndTimeLl.setLayoutParams(tpTimeLlLp);
            } else {
                PercentRelativeLayout.LayoutParams tpTimeLlLp = (PercentRelativeLayout.LayoutParams) realEndTimeLl.getLayoutParams();
                tpTimeLlLp.removeRule(RelativeLayout.ALIGN_LEFT);
                tpTimeLlLp.getPercentLayoutInfo().leftMarginPercent =
                        planEndLlLp.getPercentLayoutInfo().leftMarginPercent - widthPercent;
                realEndTimeLl.setLayoutParams(tpTimeLlLp);
            }
        }

        // A student counts as active when they have at least one active period; the text shows
        // active over total, for example 18/20.
        int totalStudentCount = classroom.students.size();
        int activeStudentCount = 0;
        for (int i = 0; i < totalStudentCount; i++) {
            IMUser student = classroom.students.get(i);
            ActiveTime activeTime = student.activeTime;
            if (activeTime == null || DataUtils.isListEmpty(activeTime.periods)) {
                continue;
            }
            activeStudentCount++;
        }
        studentCountTv.setText(Utils.getApp().getString(R.string.st_string_id1007) + activeStudentCount + "/" + totalStudentCount);

        // Duration runs from the unrounded start to the stop time, in whole seconds. Example: 5400
        // s gives 1 hour and (5400 - 3600) / 60 = 30 minutes, shown as 01:30; hours are not
        // capped, so 25 hours shows as 25:xx.
        long duration = (classroom.stopTime - classroom.startTime) / 1000;
        int hours = (int) (duration / (60 * 60));
        int minutes = (int) ((duration - hours * 60 * 60) / 60);
        String durationStr = "";
        durationStr += hours < 10 ? ("0" + hours + ":") : (hours + ":");
        durationStr += minutes < 10 ? ("0" + minutes) : (minutes + "");
        liveDurationTv.setText(Utils.getApp().getString(R.string.st_string_id1008) + durationStr);
    }

    /**
     * Shows the loading view while the request runs and hides it on both outcomes. On failure a
     * hint view is shown whose tap hides it and repeats this request, so the user can retry as
     * often as needed.
     */
    private void getClassroomDetail() {
        showLoading("");
        // The id is narrowed from long to int for this call.
        getNetworkManager().getClassroomDetail((int) classroomId, new RequestListener<ClassroomDetailResponse>() {
            @Override
            public void onSuccess(ClassroomDetailResponse response) {
                hideLoading();
                updateView(response.classroom);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHintView();
                        getClassroomDetail();
                    }
                });
            }
        });
    }

    /**
     * Binds one IMUser to one row of item_class_statistics. It is an inner class because it reads
     * mActivity and the scale bounds of the activity.
     */
    public class ClassStatisticsAdapter extends BaseQuickAdapter<IMUser, BaseViewHolder> {

        public ClassStatisticsAdapter(int layoutResId, List<IMUser> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IMUser item) {
            // Rows are recycled, so every view below is set on each bind, including text colors
            // and the period list, so that no value from a previous student remains.
            RoundedImageView studentPortraitRiv = (RoundedImageView) helper.getView(R.id.student_portrait_riv);
            LiveStatisticsView studentDurationLsv = (LiveStatisticsView) helper.getView(R.id.student_duration_lsv);
            TextView raisehandCountTv = (TextView) helper.getView(R.id.raisehand_count_tv);
            TextView flowerCountTv = (TextView) helper.getView(R.id.flower_count_tv);
            TextView studentNameTv = (TextView) helper.getView(R.id.student_name_tv);
            TextView answerCorrectRateTv = (TextView) helper.getView(R.id.answer_correct_rate_tv);
            TextView pkCorrectRateTv = (TextView) helper.getView(R.id.pk_correct_rate_tv);

            ImageManager.GetInstance().displayPortrait(item.portraitUrl, studentPortraitRiv);
            studentNameTv.setText(item.name);
            flowerCountTv.setText(item.flowerCount + "");
            raisehandCountTv.setText(item.respondQuestionCount + "");

            // With no quizzes the rate is shown as a white dash rather than 0%. Otherwise the
            // fraction is rounded to a whole percent and colored: 80 and above green, 60 to 79
            // yellow, below 60 red. For example 0.85 gives 85% in green. The battle rate below
            // follows the same rules.
            if (item.quizCount == null || item.quizCount == 0) {
                answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                answerCorrectRateTv.setText("-");
            } else {
                long percent = Math.round(item.quizCorrectRate * 100.0);
                if (percent >= 80) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.green_a));
                } else if (percent >= 60) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.yellow_f));
                } else {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.red_c));
                }
                answerCorrectRateTv.setText(percent + "%");
            }

            if (item.battleCount == null || item.battleCount == 0) {
                pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                pkCorrectRateTv.setText("-");
            } else {
                long percent = Math.round(item.battleCorrectRate * 100.0);
                if (percent >= 80) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.green_a));
                } else if (percent >= 60) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.yellow_f));
                } else {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.red_c));
                }
                pkCorrectRateTv.setText(percent + "%");
            }

            // Every row gets the same start and end as the header scale, so each student's active
            // periods line up with the tick labels; these fields are set in updateView before the
            // list is filled.
            studentDurationLsv.setStartTime(graduationStartTime);
            studentDurationLsv.setEndTime(graduationEndTime);
            // A student with no active time gets a null period list instead of an empty or missing
            // one.
            if (item.activeTime == null
                    || DataUtils.isListEmpty(item.activeTime.periods)) {
                studentDurationLsv.setPeriodList(null);
            } else {
                studentDurationLsv.setPeriodList(item.activeTime.periods);
            }
        }
    }
}
